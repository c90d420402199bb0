/*
 * Plain holder that carries EPON, GPON and LOID auth info plus the serial-number string from
 * loadConfig's IO thread to its main-thread observer.
 */
package com.ralvivan.function.newonu.setting;

import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

class ConfigSnapshot {
    EponAuthInfo deviceInfo;
    GponAuthInfo configInfo;
    LoidAuthInfo loidInfo;
    String password;
    final ConfigPresenter presenter;
    ConfigSnapshot(ConfigPresenter presenter) {
        this.presenter = presenter;
    }
}
