package internal.core.device.state;

/** Stand-in for the platform SDK's module state: records that the optical power meter started. */
public final class ModuleState {
	private static final ModuleState instance = new ModuleState();
	private boolean powerMeterStarted;

	public static ModuleState getInstance() {
		return instance;
	}

	public synchronized void onPowerMeterStarted() {
		powerMeterStarted = true;
	}
}
