package internal.core.device.laser;

/**
 * Stand-in for the platform SDK's laser access: one recording Laser.
 */
public final class LaserProvider {

	private static final Laser laser = new Laser();

	private LaserProvider() {
	}

	public static Laser getLaser() {
		return laser;
	}
}
