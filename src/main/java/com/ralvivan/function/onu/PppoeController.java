/*
 * Keeps the WAN of the last successful dial so that stop can remove it. Both methods are
 * synchronized, so a dial and a stop never overlap. The MAC is only logged.
 */
package com.ralvivan.function.onu;

import android.app.Activity;

import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.Logger;

import java.io.IOException;

import onu.command2.OnuController;

/**
 * PPPoE dialling through the ONU layer: a dial is an untagged PPPoE internet WAN on the ONU,
 * hanging up deletes it. Failures throw.
 */
class PppoeController {
    private static final String TAG = "PppoeController";
    private Wan wan = null;

    PppoeController(Activity activity) {
    }

    synchronized void dial(String user, String password, String mac) throws Exception {
        Logger.info(TAG, "PPPoE dial " + user + " (LAN MAC " + mac + ")");
        Wan w = new Wan();
        w.setNetModel(Wan.NetModel.PPPOE);
        w.setServiceModel(Wan.ServiceModel.INTERNET);
        w.setVlanModel(Wan.VlanModel.UNTAG);
        w.getPppoe().setUser(user);
        w.getPppoe().setPassword(password);
        Wan.WanResult result = OnuManager.getInstance().getDevice().configureWan(w);
        if (result != Wan.WanResult.SUCCESS) throw new IOException("PPPoE WAN: " + result);
        // Recorded only after the ONU accepts it, so a failed dial keeps whatever was recorded
        // before.
        wan = w;
    }

    synchronized void stop() throws Exception {
        // When nothing has been dialled, stop does nothing and does not throw.
        if (wan == null) return;
        // The layer deletes a WAN with updateWan (deleteWan modifies one), by the index on the ONU.
        OnuController device = OnuManager.getInstance().getDevice();
        for (Wan w : device.getWanList()) {
            // Swaps in the ONU's own copy of the matching internet PPPoE WAN, which carries its
            // index; when several match, the last one wins.
            if (w.getServiceModel() == wan.getServiceModel() && w.getNetModel() == wan.getNetModel()) wan = w;
        }
        Wan.WanResult result = device.updateWan(wan);
        if (result != Wan.WanResult.SUCCESS) throw new IOException("PPPoE WAN: " + result);
        wan = null;
    }
}
