/*
 * Pairs a presenter that initializes and closes the ONU with an activity view that builds its tabs
 * after init and finishes on close.
 */
package com.ralvivan.function.newonu.simulation;

import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;
import com.trello.rxlifecycle3.android.ActivityEvent;

final class SimulationContract {

    interface Presenter extends Startable {
        void init();

        void closeOnu(boolean keepRunning);
    }

    interface View2 extends OnuView<Presenter, ActivityEvent> {
        void closeView();

        void initView();
    }
}
