/*
 * Groups the interfaces of the status screens: one presenter type that adds nothing to Startable,
 * and three views on that presenter, each of which receives a different kind of list.
 */
package com.ralvivan.function.newonu.status;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;

import java.util.List;
import java.util.Map;

final class StatusContract {
    interface StatusPresenter extends Startable {

    }

    interface WirelessDeviceListView extends OnuView<StatusPresenter, FragmentEvent> {
        void showWirelessDevices(List<WirelessDevice> wirelessDevices);

    }

    interface TnDeviceListView extends OnuView<StatusPresenter, FragmentEvent> {
        void showTnDevices(List<TnDevice> tnDevices);
    }

    interface StatusListView extends OnuView<StatusPresenter, FragmentEvent> {
        /**
         * Each row is a map whose "item" key holds the label and whose "value" key holds the text,
         * as the presenters build them.
         */
        void showItems(List<Map<String, Object>> data);

    }
}
