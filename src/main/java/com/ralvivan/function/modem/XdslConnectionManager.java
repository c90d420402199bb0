/*
 * Adapts the xDSL service callbacks to this screen. Binding triggers initHub and applyModemMain.
 * Condition data yields the line standard passed to postStatus, PVC data is converted to maps and
 * applied on the UI thread, and screen events are forwarded to the task on the UI thread. Both
 * data callbacks stop forwarding once the views report ready, or while the worker is not running.
 */
package com.ralvivan.function.modem;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.modem.ModemCommands.ModemKeys.ParamLabels;

import com.ralvivan.function.xDSL.service.XdslManager;
import com.ralvivan.support.util.SystemProperties2;

import java.util.List;
import java.util.Map;

class XdslConnectionManager extends XdslManager {
    final EmulationController controller;

    XdslConnectionManager(EmulationController controller, Context context, String tag) {
        super(context, tag);
        this.controller = controller;
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder iBinder) {
        controller.initHub();
        try {
            this.applyModemMain();
        } catch (RemoteException exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onCondition(List<Bundle> params) {
        if (this.controller.activity.views.isReady()) {
            return;
        }

        if (!this.controller.worker.isRunning()) {
            return;
        }

        // Requiring dataRequested means nothing is posted during the four-second wait after the
        // worker starts.
        if (!this.controller.dataRequested) {
            return;
        }

        if (params == null) {
            return;
        }

        int paramCount = params.size();
        if (paramCount == 0) {
            return;
        }

        Bundle standardParams = params.get(0);
        if (standardParams == null) {
            return;
        }

        String standardName;
        String standard = null;

        // The standard is read from the first bundle under one of two labels, chosen by the
        // MODEM_TYPE system property. If that label is missing, null is posted and the status
        // updater ignores it.
        if (SystemProperties2.get("MODEM_TYPE").equals("Conexant")) {
            standardName = ParamLabels.KEY_LABELS[ParamLabels.ParamId.idStandard.ordinal()];
        } else {
            standardName = ParamLabels.KEY_LABELS[ParamLabels.ParamId.idConnStandard.ordinal()];
        }

        if (standardParams.containsKey(standardName)) {
            standard = standardParams.getString(standardName);
        }

        this.controller.activity.views.postStatus(standard);
    }

    @Override
    protected void onScreenOff() {
        // The task's handler shows dialogs and changes views, so it runs on the UI thread.
        this.controller.activity.runOnUiThread(new ScreenOffRunnable(this));
    }

    @Override
    protected void onScreenOn() {
        this.controller.activity.runOnUiThread(new ScreenOnRunnable(this));
    }

    @Override
    public void onPvc(List<Bundle> params) {
        if (params == null) {
            return;
        }

        int paramCount = params.size();
        if (paramCount == 0) {
            return;
        }

        Bundle standardParams = params.get(0);
        if (standardParams.isEmpty()) {
            return;
        }

        if (this.controller.activity.views.isReady()) {
            return;
        }

        if (!this.controller.worker.isRunning()) {
            return;
        }

        if (params == null) {
            return;
        }

        // toMapList comes from XdslManager; the maps are applied on the UI thread because
        // applyModemInfo changes views.
        List<Map<String, String>> maps = this.toMapList(params);
        this.controller.activity.runOnUiThread(new ModemDataRunnable(this, maps));
    }
}
