package internal.core.input.shortcut;

import android.view.KeyEvent;

/**
 * Stand-in for the platform's shortcut keys: this machine has the F1 and F2 keys, no scan or
 * RFID key (their code is null).
 */
public enum PlatformKey {
	Scan(null),
	Rfid(null),
	F1(KeyEvent.KEYCODE_F1),
	F2(KeyEvent.KEYCODE_F2);

	private final Integer code;

	PlatformKey(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
