/*
 * Adds one row per WAN on the device's list. The label falls back to the index when the name is
 * null, so a nameless WAN with index 2 reads "WAN 2". The value joins the service model, net
 * model, VLAN model and VLAN ID.
 */
package com.ralvivan.function.onu.status;

import android.content.Context;

import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.List;
import java.util.Map;

/** The ONU's WAN connections: service, addressing and VLAN of each. */
public class NetInfoFragment extends LinkInfoFragment {
    @Override
    protected void readRows(Context c, List<Map<String, Object>> rows) throws Exception {
        for (Wan wan : OnuManager.getInstance().getDevice().getWanList()) {
            add(rows, "WAN " + (wan.getName() != null ? wan.getName() : wan.getIndex()),
                    wan.getServiceModel() + " " + wan.getNetModel() + ", VLAN " + wan.getVlanModel() + " " + wan.getVlanID());
        }
    }
}
