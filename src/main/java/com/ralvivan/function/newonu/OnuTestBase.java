package com.ralvivan.function.newonu;

import android.content.Context;
import android.text.TextUtils;

import onu.command2.OnuController;

import com.ralvivan.support.openapi.onucontrol.OnuHelper;

public abstract class OnuTestBase {
    private static final String TAG = "mineTest";

    protected final Context context;
    protected OnuHelper manager;
    /**
     * Static, so each new instance replaces the device that every OnuTestBase shares.
     */
    protected static OnuController device;

    /**
     * Shared by every test and volatile, so a stop set on one thread is seen by test loops on
     * others.
     */
    protected static volatile boolean stopped = false;

    private final OnuView callback;

    /**
     * Gets the helper for the Pda device type and reads the device from it at once, so
     * construction needs the helper to already have a device to return.
     */
    public OnuTestBase(Context context, OnuView callback) {
        this.context = context;
        this.callback = callback;
        manager = OnuHelper.getInstance(context, OnuHelper.DeviceType.Pda);
        initDevice();
    }

    private void initDevice() {
        device = (OnuController) manager.getOnuDevice();
    }

    public void stop() {
    }

    public static void setStopped(boolean stopped) {
        OnuTestBase.stopped = stopped;
    }

    // Callers pass the device's value itself, not a property name: an empty value gives def.
    protected String getPropertyOrDefault(String key, String def) {
        String s = key;
        if (TextUtils.isEmpty(s)) {
            return def;
        }
        return s;
    }
}
