/*
 * Cannot be instantiated; it only groups the empty Step marker type.
 */
package base.device.hw.onu.auth.process.state;

/**
 * Progress reports of an ONU channel's start-up.
 */
public final class AuthProgress {
	private AuthProgress() {
	}

	/** One reported step, e.g. the box's device info. */
	public interface Step {
	}
}
