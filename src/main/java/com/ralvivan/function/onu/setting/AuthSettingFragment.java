/*
 * Supplies the auth page's rows to LinkInfoFragment's refresh, which calls readRows off the main
 * thread. Each part is optional: a null LOID config or null device info skips its two rows, so the
 * page can show four, two or no rows.
 */
package com.ralvivan.function.onu.setting;

import android.content.Context;

import com.ralvivan.function.onu.status.LinkInfoFragment;
import com.ralvivan.support.onu.OnuManager;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.watermelon.R;

import java.util.List;
import java.util.Map;

import onu.command2.OnuController;

/** The ONU's authentication settings: LOID and its password, GPON SN and password. */
public class AuthSettingFragment extends LinkInfoFragment {
    @Override
    protected void readRows(Context c, List<Map<String, Object>> rows) throws Exception {
        OnuController device = OnuManager.getInstance().getDevice();
        LoidAuthInfo loid = device.getAccountConfig();
        if (loid != null) {
            add(rows, c.getString(R.string.onu_lbl_loid), loid.getLoid());
            add(rows, c.getString(R.string.onu_lbl_loid_password), loid.getPassword());
        }
        // If this call throws, the LOID rows already added are still shown by LinkInfoFragment.
        GponAuthInfo gpon = device.getDeviceInfo();
        if (gpon != null) {
            add(rows, c.getString(R.string.onu_lbl_gpon_sn), gpon.getSn());
            add(rows, c.getString(R.string.onu_lbl_password), gpon.getPassword());
        }
    }
}
