/*
 * Supplies the exclusion checker with the device modes the xDSL service reports as active. If the
 * remote call fails, the error is logged and an empty set is returned, as if no mode were active.
 */
package com.ralvivan.function.modem;

import android.os.RemoteException;

import app.device.DeviceInfo;

import com.ralvivan.function.util.ExclusionChecker;

import java.util.HashSet;
import java.util.Set;

class ModemDataSource implements ExclusionChecker.ActiveFunctionSource {
    final EmulationController controller;

    ModemDataSource(EmulationController x) {
        this.controller = x;
    }

    @Override
    public Set<DeviceInfo.DeviceType> getActiveFunctions() {
        try {
            return controller.xdslManager.getModes();
        } catch (RemoteException exc) {
            exc.printStackTrace();
            return new HashSet<>();
        }
    }
}
