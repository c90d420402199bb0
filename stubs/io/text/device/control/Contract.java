package io.text.device.control;

/**
 * Stand-in for the platform's module controls: the session of the running module (start/stop;
 * fault finder, multimeter), the optical module (init), the red-light status
 * (onLightOpened/onLightClosed) and the beeper (play). It records their state.
 */
public final class Contract {

	private static final Contract instance = new Contract();

	private boolean running;
	private boolean initialized;
	private boolean lightOpened;
	private int beeps;

	private Contract() {
	}

	public static Contract getInstance() {
		return instance;
	}

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void init() {
		initialized = true;
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	public synchronized void onLightOpened() {
		lightOpened = true;
	}

	public synchronized void onLightClosed() {
		lightOpened = false;
	}

	public synchronized boolean isLightOpened() {
		return lightOpened;
	}

	public synchronized void play() {
		beeps++;
	}
}
