package base.device.hw.power;

/**
 * Stand-in for the PDA's ONU module power switch: keeps the state, no hardware.
 */
public final class PowerController {
	private static final PowerController INSTANCE = new PowerController();
	private volatile boolean enabled;

	public static PowerController getInstance() {
		return INSTANCE;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
