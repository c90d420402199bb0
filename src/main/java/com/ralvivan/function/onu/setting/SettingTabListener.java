/*
 * T only narrows the constructor's argument; the page is shown exactly as StatusTabListener shows
 * it.
 */
package com.ralvivan.function.onu.setting;

import android.app.Activity;
import android.app.Fragment;

import com.ralvivan.function.onu.status.StatusTabListener;

/** A settings screen tab: shows its page of type T. */
class SettingTabListener<T extends Fragment> extends StatusTabListener {
    SettingTabListener(Activity activity, T fragment) {
        super(activity, fragment);
    }
}
