package internal.core.input.shortcut.impl;

import android.content.Context;
import android.os.Handler;

import com.ralvivan.support.openapi.Shortcuts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's shortcut key handler: it keeps the registered callback. No key
 * press reaches it on this machine.
 */
public final class ShortcutKeyHandlerImpl extends Shortcuts.ShortcutKeyHandler {

	/** A key event as the platform reports it. */
	public static final class KeyEventImpl extends KeyEvent2 {
	}

	private final Shortcuts.ShortcutKey key;
	private KeyCallback callback;

	private ShortcutKeyHandlerImpl(Shortcuts.ShortcutKey key) {
		this.key = key;
	}

	public static ShortcutKeyHandlerImpl obtain(Shortcuts.ShortcutKey key) {
		return new ShortcutKeyHandlerImpl(key);
	}

	public static boolean isKeyAvailable(Shortcuts.ShortcutKey key) {
		return key != null && key.isSupported();
	}

	public static Shortcuts.ShortcutKey[] availableKeys() {
		List<Shortcuts.ShortcutKey> keys = new ArrayList<Shortcuts.ShortcutKey>();
		for (Shortcuts.ShortcutKey key : Shortcuts.ShortcutKey.values()) {
			if (key.isSupported()) {
				keys.add(key);
			}
		}
		return keys.toArray(new Shortcuts.ShortcutKey[0]);
	}

	@Override
	public synchronized void register(Context context, KeyCallback callback, Handler callbackLooper) {
		this.callback = callback;
	}

	@Override
	public synchronized boolean isEnabled() {
		return callback != null;
	}

	@Override
	public boolean isSupported() {
		return key.isSupported();
	}

	@Override
	public boolean isActive() {
		return isEnabled();
	}
}
