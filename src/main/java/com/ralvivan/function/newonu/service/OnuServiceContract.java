/*
 * Declares the two sides of the ONU service: the host that shows dialogs and ends the session, and
 * the controller it calls, which can be started, stopped, closed or destroyed.
 */
package com.ralvivan.function.newonu.service;

import android.content.DialogInterface;

import com.trello.rxlifecycle3.android.ActivityEvent;

import com.ralvivan.function.newonu.OnuView;
import com.ralvivan.function.newonu.Startable;

interface OnuServiceContract {
    interface OnuServiceHost extends OnuView<OnuController, ActivityEvent> {

        void finishOnu();

        void showAlert(int stringId, DialogInterface.OnClickListener... listeners);

        void dismissAlert();
    }

    interface OnuController extends Startable {
        void closeOnu();

        void handleDestroy(boolean showDialog);
    }
}
