/*
 * Adds the ACS URL and user rows. A null ITMS config adds nothing, so the page stays empty, and an
 * exception from the device is logged by LinkInfoFragment.refresh.
 */
package com.ralvivan.function.onu.status;

import android.content.Context;

import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.ItmsConfig;
import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

/** The ONU's remote management (TR069 ACS) settings. */
public class RemoteInfoFragment extends LinkInfoFragment {
    @Override
    protected void readRows(Context c, List<Map<String, Object>> rows) throws Exception {
        ItmsConfig itms = OnuManager.getInstance().getDevice().getItmsConfig();
        if (itms == null) return;
        add(rows, c.getString(R.string.onu_lbl_acs_url), itms.getUrl());
        add(rows, c.getString(R.string.onu_lbl_acs_user), itms.getAcsUser());
    }
}
