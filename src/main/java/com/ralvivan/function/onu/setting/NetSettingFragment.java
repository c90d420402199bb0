package com.ralvivan.function.onu.setting;

import com.ralvivan.function.onu.status.NetInfoFragment;

/** The settings screen's WAN page: the ONU's WAN connections. */
public class NetSettingFragment extends NetInfoFragment {
}
