/*
 * Switches the ONU3Pin peripheral on or off through DeviceInfo: enablePin and setPin both end in
 * applyPin(true), while disablePin and clearPin both end in applyPin(false).
 */
package com.ralvivan.support.openapi;

import app.device.DeviceInfo;

/**
 * ONU3针脚控制, 以{@link DeviceInfo.Peripheral#ONU3Pin}为依据
 */
public final class Onu3PinControl {
    public static void disablePin() {
        clearPin();
    }

    /**
     * 设置针脚状态
     */
    private static void applyPin(boolean aBoolean) {
        DeviceInfo device = DeviceInfo.getInstance();
        // When DeviceInfo has no instance the request is silently ignored.
        if (device == null)
            return;

        if (aBoolean)
            device.enable(DeviceInfo.Peripheral.ONU3Pin);
        else
            device.disable(DeviceInfo.Peripheral.ONU3Pin);
    }

    public static void enablePin() {
        setPin();
    }

    public static void clearPin() {
        applyPin(false);
    }

    public static void setPin() {
        applyPin(true);
    }
}
