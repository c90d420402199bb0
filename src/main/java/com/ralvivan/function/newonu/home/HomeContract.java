/*
 * Defines the home screen roles: a view that can be closed, and a presenter that starts,
 * initializes and destroys the ONU.
 */
package com.ralvivan.function.newonu.home;

import com.trello.rxlifecycle3.android.ActivityEvent;

import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;

final class HomeContract {


    interface HomeView extends OnuView<Presenter, ActivityEvent> {

        void closeView();

    }

    interface Presenter extends Startable {

        void initOnu();

        void destroyOnu(boolean rum_backgroud);
    }


}
