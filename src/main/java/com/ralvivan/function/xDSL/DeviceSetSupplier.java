/*
 * Supplies ExclusionChecker with the modes reported by the xDSL service, read through the
 * activity's xdslManager each time the checker asks.
 */
package com.ralvivan.function.xDSL;

import android.os.RemoteException;

import app.device.DeviceInfo;

import com.ralvivan.function.util.ExclusionChecker;

import java.util.HashSet;
import java.util.Set;

class DeviceSetSupplier implements ExclusionChecker.ActiveFunctionSource {

    final InitFullHooks hooks;

    DeviceSetSupplier(InitFullHooks hooks) {
        super();
        this.hooks = hooks;
    }

    @Override
    public Set<DeviceInfo.DeviceType> getActiveFunctions() {
        try {
            return hooks.stateInit.activity.xdslManager.getModes();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new HashSet<DeviceInfo.DeviceType>();
        }
    }

}
