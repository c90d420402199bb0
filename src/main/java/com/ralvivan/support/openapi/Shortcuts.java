/*
 * Entry point for shortcut-key handling: getHandler checks that a key is available on this device
 * and then obtains its handler from ShortcutKeyHandlerImpl. The handler and key-event base classes
 * reject any subclass other than the internal implementations at construction, so clients receive
 * these objects but cannot create them. Callers register a KeyCallback with a Context and a
 * Handler; onKeyEvent must be implemented, while onKeyDefault does nothing unless overridden.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import internal.core.input.shortcut.PlatformKey;
import internal.core.input.shortcut.impl.ShortcutKeyHandlerImpl;

/**
 * 快捷键类
 */
public final class Shortcuts {
    private Shortcuts() {
    }

    /**
     * 获取指定快捷键的处理器
     *
     * @param shortcutKey 需要注册的快捷键
     * @throws IllegalArgumentException 当快捷键类型不被本机器支持时
     */
    public static ShortcutKeyHandler getHandler(ShortcutKey shortcutKey) {
        // An unavailable key fails fast with IllegalArgumentException instead of producing a
        // handler.
        if (!ShortcutKeyHandler.isAvailable(shortcutKey))
            throw new IllegalArgumentException("Current shortcut key (" + shortcutKey + ") is not available");
        return ShortcutKeyHandlerImpl.obtain(shortcutKey);
    }

    /**
     * 快捷键处理器, 只允许内部实现类继承
     */
    public abstract static class ShortcutKeyHandler {
        protected ShortcutKeyHandler() {
            // Constructing any other subclass throws IllegalAccessError, which limits handlers to
            // ShortcutKeyHandlerImpl and its subclasses.
            if (!(this instanceof ShortcutKeyHandlerImpl))
                throw new IllegalAccessError();
        }

        public static boolean isAvailable(ShortcutKey shortcutKey) {
            return ShortcutKeyHandlerImpl.isKeyAvailable(shortcutKey);
        }

        /**
         * 返回本机可用的快捷键
         */
        public static ShortcutKey[] listKeys() {
            return ShortcutKeyHandlerImpl.availableKeys();
        }

        public abstract void register(Context context, KeyCallback callback, Handler callbackLooper);

        public abstract boolean isEnabled();

        public abstract boolean isSupported();

        public abstract boolean isActive();


        /**
         * 快捷键回调函数
         */
        public abstract static class KeyCallback {
            public abstract void onKeyEvent(int code, int times, KeyEvent2 detail);

            public void onKeyDefault(int code, int times, KeyEvent2 detail) {
            }
        }

        /**
         * 快捷键事件信息, 只允许内部实现类继承
         */
        public static abstract class KeyEvent2 {
            /**
             * Same guard for event details: only ShortcutKeyHandlerImpl.KeyEventImpl and its
             * subclasses can be constructed, so callbacks receive detail objects that clients
             * cannot make themselves.
             */
            protected KeyEvent2() {
                if (!(this instanceof ShortcutKeyHandlerImpl.KeyEventImpl))
                    throw new IllegalAccessError();
            }
        }
    }

    public enum ShortcutKey {
        Scan,
        Rfid,
        F1,
        F2;

        /**
         * @return 不被支持时返回 {@code null}
         */
        public Integer getCode() {
            PlatformKey key = null;

            // Maps each of the four keys one to one onto its PlatformKey; because every constant
            // has a case, the default branch is not reached.
            switch (this) {
                case Scan:
                    key = PlatformKey.Scan;
                    break;
                case Rfid:
                    key = PlatformKey.Rfid;
                    break;
                case F1:
                    key = PlatformKey.F1;
                    break;
                case F2:
                    key = PlatformKey.F2;
                    break;
                default:
                    throw new IllegalStateException();
            }
            // The code comes from PlatformKey and may be null, which isSupported turns into false.
            return key.getCode();
        }

        public boolean isSupported() {
            return getCode() != null;
        }
    }
}
