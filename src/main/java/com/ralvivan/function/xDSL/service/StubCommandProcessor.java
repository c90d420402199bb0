/*
 * Connects the command processor to the binder stub. Data chunks from the physical-layer server
 * are passed to the stub, which sends them to client listeners. A batch typed as a running-error
 * report first goes through the modem checks: a failing report queues an error shutdown and shows
 * a notification, while a passing one queues a hot start and the batch is dropped.
 */
package com.ralvivan.function.xDSL.service;

import android.content.Intent;
import android.os.Bundle;

import app.modem.ModemCommands;
import app.modem.XdslReport;

import com.ralvivan.watermelon.R;

import java.util.List;

class StubCommandProcessor extends XdslService.CommandProcessor {
    final XdslServiceStubImp stubImp;
    StubCommandProcessor(XdslServiceStubImp stubImp, XdslService service) {
        super(service);
        this.stubImp = stubImp;
    }
    @Override
    protected void onDataChunk(long[] reportTypes, List<Bundle> data) {
        stubImp.onDataReceived(reportTypes, data);
    }

    @Override
    protected void onDataBatch(long[] types, List<Bundle> reports) {
        // Only a batch typed exactly as the pair [Report, RunningError] is checked; any other
        // shape, including null types, falls through to plain forwarding.
        if (types != null && types.length == 2) {
            if (types[0] == (ModemCommands.DataKind.Report.getIdentify())
                    && types[1] == ModemCommands.ReportKind.RunningError.getIdentify()) {
               XdslReport xdslReport = checker.runChecks(new XdslReport(reports));
                if (null != xdslReport) {

                    cmdQueue.enqueueError();
                    XdslService service = stubImp.service;
                    stubImp.service.manager.showNotification(
                            service.getString(R.string.idXdslTestAbortedByException_PleaseTryAgainLater), xdslReport);
                } else {
                    // the modem and the eth0 card are fine: restart the server only
                    cmdQueue.enqueueHotStart();
                    // When the checks pass, returning here keeps the error batch from reaching
                    // clients.
                    return;
                }

            }

        }

        onDataChunk(types, reports);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        XdslNotifier notifer = stubImp.service.manager;
        if (null != notifer) {
            return notifer.handleIntent(intent);
        }
        return false;
    }

}
