package com.ralvivan.function.newonu.simulation;

import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;
import b.e.a.f.a_2;

final class SimulationContract {

    interface Presenter extends Startable {
        void init();

        /**
         * true keeps the ONU running in the background; false powers it off.
         */
        void closeOnu(boolean keepRunning);
    }

    interface View2 extends OnuView<Presenter, a_2> {
        void closeView();

        void initView();
    }
}
