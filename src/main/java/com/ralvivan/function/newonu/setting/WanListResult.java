/*
 * Holds what loadWans reads off the main thread: the service type, the WAN list and the presenter
 * that created it.
 */
package com.ralvivan.function.newonu.setting;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import java.util.List;

class WanListResult {

    OnuEnums.WanServiceType serviceType;
    List<Wan> wans;
    final WanListPresenter presenter;

    WanListResult(WanListPresenter presenter) {
        this.presenter = presenter;
    }

}
