package com.ralvivan.function.onu.setting;

import com.ralvivan.function.onu.status.RemoteInfoFragment;

/** The settings screen's remote management page (its tab is not added, see ActOnuSetting). */
public class OtherSettingFragment extends RemoteInfoFragment {
}
