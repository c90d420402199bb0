package io.text.device.optical;

/** Stand-in for the platform optical power meter's measuring range: down to -50 or -70 dBm. */
public enum PonPresenter {
	Min50, Min70
}
