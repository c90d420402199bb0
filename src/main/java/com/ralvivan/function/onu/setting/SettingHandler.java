/*
 * Inherits the refresh handling unchanged, bound to the settings activity.
 */
package com.ralvivan.function.onu.setting;

import com.ralvivan.function.onu.status.StatusHandler;

/** Refreshes the settings screen's shown ONU page. */
class SettingHandler extends StatusHandler {
    SettingHandler(ActOnuSetting activity) {
        super(activity);
    }
}
