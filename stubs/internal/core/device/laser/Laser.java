package internal.core.device.laser;

/**
 * Stand-in for the platform laser: it records its state.
 */
public final class Laser {

	public enum State {
		OFF, ON, PAUSED
	}

	private State state = State.OFF;

	Laser() {
	}

	public synchronized void on() {
		state = State.ON;
	}

	public synchronized void off() {
		state = State.OFF;
	}

	public synchronized void pause() {
		if (state == State.ON) {
			state = State.PAUSED;
		}
	}

	public synchronized void resume() {
		if (state == State.PAUSED) {
			state = State.ON;
		}
	}

	/** Back to the power-on state: off. */
	public synchronized void reset() {
		state = State.OFF;
	}

	public synchronized State getState() {
		return state;
	}
}
