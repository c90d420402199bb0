/*
 * Binder-side implementation that turns client calls into the command processor's API. setParam
 * maps an action name to a command for that client and attaches it; setBundle and setLongParam
 * pass parameter bundles and report queries to the processor; getBundle lists the keys of
 * registered client listeners. Data from the physical-layer server comes back through
 * onDataReceived and goes out to every listener, and screen events are passed to the processor.
 */
package com.ralvivan.function.xDSL.service;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.device.DeviceInfo;
import app.modem.ModemCommands.DataKind;

import com.ralvivan.function.xDSL.ActivityXDSL;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class XdslServiceStubImp extends XdslServiceBase {
    final XdslService service;
    /**
     * Set in the constructor to a StubCommandProcessor, whose construction starts the processor's
     * handler threads.
     */
    XdslService.CommandProcessor talker;

    XdslServiceStubImp(XdslService mService, Context context) {
        super(context);
        this.service = mService;
        talker = new StubCommandProcessor(this, mService);
    }

    @Override
    public long[] getStatusCodes() {
        // Returns the ordinals of the Xdsl subtypes in the set's iteration order.
        Set<DeviceInfo.DeviceType> set = DeviceInfo.getInstance().getSubTypes(DeviceInfo.DeviceType.Xdsl);
        long[] ids = new long[set.size()];
        int i = 0;
        for (DeviceInfo.DeviceType deviceType : set) {
            ids[i++] = deviceType.ordinal();
        }
        return ids;
    }

    @Override
    public Bundle getBundle(String key) {
        // The key argument is ignored; the UiKey list is what the idle and task-removal code
        // search for ActivityXDSL.
        Set<Map.Entry<String, RemoteCallbackList<IXdslClientLisener>>> entries = clientListeners.entrySet();
        ArrayList<String> keys = new ArrayList<>();
        for (Map.Entry<String, RemoteCallbackList<IXdslClientLisener>> entry : entries) {
            keys.add(entry.getKey());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("UiKey", keys);
        return bundle;
    }

    @Override
    public boolean setBundle(String cmdKey, Bundle args) {
        return talker.handleRequest(args);
    }

    @Override
    public boolean setModem(boolean active, long timeTerm) {
        // active is ignored. A positive term in minutes sets the static idle timeout in seconds,
        // so 5 becomes 300 s for every user. Zero or a negative value returns false and changes
        // nothing.
        if (timeTerm > 0) {
            XdslService.IdleTimeoutManager.timeoutSeconds = timeTerm * 60;
            String strDebugMsg = ("\u8bbe\u7f6e\u8fd0\u884c\u65f6\u95f4=====================" + XdslService.IdleTimeoutManager.timeoutSeconds);
            return true;

        }
        return false;
    }

    @Override
    public void setParam(String clientKey, String cmdName) {
        if (null == clientKey || null == cmdName) {
            return;
        }
        // Uses the same action-to-mode table as XdslService.parseCommand, with the client key as
        // the name and a forever term by default; an unknown name builds null and is ignored.
        XdslService.XdslCommand.CommandBuilder builder = new XdslService.XdslCommand.CommandBuilder(clientKey);
        builder.term = XdslService.XdslCommand.TERM_FOREVER;
        if (cmdName.equals(XdslService.ACTION_START)) {
            builder.deviceMode = XdslService.XdslCommand.MODE_OPEN;
            builder.serverMode = XdslService.XdslCommand.MODE_OPEN;
        }
        if (cmdName.equals(XdslService.ACTION_HOT_RESTART)) {
            builder.serverMode = XdslService.XdslCommand.MODE_RESTART;
        }
        if (cmdName.equals(XdslService.ACTION_COLD_RESTART)) {
            builder.deviceMode = XdslService.XdslCommand.MODE_RESTART;
            builder.serverMode = XdslService.XdslCommand.MODE_RESTART;
        }
        if (cmdName.equals(XdslService.ACTION_STAND_BY)) {
            builder.serverMode = XdslService.XdslCommand.MODE_CLOSE;
        }
        if (cmdName.equals(XdslService.ACTION_STAND_OFF)) {
            builder.serverMode = XdslService.XdslCommand.MODE_CLOSE;
            builder.term = XdslService.XdslCommand.TERM_ZERO;
        }
        if (cmdName.equals(XdslService.ACTION_LIVE_ALONE)) {
            builder.deviceMode = XdslService.XdslCommand.MODE_OPEN;
            builder.serverMode = XdslService.XdslCommand.MODE_OPEN;
            builder.term = XdslService.XdslCommand.TERM_ZERO;
        }
        if (cmdName.equals(XdslService.ACTION_STOP)) {
            builder.deviceMode = XdslService.XdslCommand.MODE_CLOSE;
            builder.serverMode = XdslService.XdslCommand.MODE_CLOSE;
        }
        XdslService.XdslCommand cmd = builder.build();
        if (null != cmd) {
            XdslUtils.XLog.error("XdslServiceStubImp", "OnStartCommand" + cmdName);
            talker.attach(cmd);
        }

    }

    @Override
    protected void onDataReceived(long[] reportTypes, List<Bundle> data) {
        // The try wraps the whole loop, so an exception from one listener stops the loop and later
        // listeners miss this batch.
        try {
            IXdslClientLisener listener;
            for (String key : clientListeners.keySet()) {
                listener = getClientListener(key);
                if (null != listener) {
                    listener.onData(reportTypes, data);
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setLongParam(String uiKey, long intercept) throws RemoteException {
        // intercept is a bit mask of DataKind identifiers. Each kind whose identifier bits are all
        // set in the mask is queried and sent to this one listener as its own onData call, in the
        // fixed order below, so a mask with both the Params and SNRinfo bits gives two calls. A
        // zero mask or a null key does nothing.
        if (uiKey == null || intercept == 0) {
            return;
        }
        IXdslClientLisener clientListener = getClientListener(uiKey);
        if (clientListener != null) {

            if ((DataKind.Condtion.getIdentify() & intercept) == DataKind.Condtion.getIdentify()) {
                clientListener.onData(new long[]{DataKind.Condtion.getIdentify()}, talker.queryResults(DataKind.Condtion));
            }
            if ((DataKind.Params.getIdentify() & intercept) == DataKind.Params.getIdentify()) {
                clientListener.onData(new long[]{DataKind.Params.getIdentify()}, talker.queryResults(DataKind.Params));
            }
            if ((DataKind.ErrorStatistics.getIdentify() & intercept) == DataKind.ErrorStatistics.getIdentify()) {
                clientListener.onData(new long[]{DataKind.ErrorStatistics.getIdentify()}, talker.queryResults(DataKind.ErrorStatistics));
            }
            if ((DataKind.ChannelBits.getIdentify() & intercept) == DataKind.ChannelBits.getIdentify()) {
                clientListener.onData(new long[]{DataKind.ChannelBits.getIdentify()}, talker.queryResults(DataKind.ChannelBits));
            }
            if ((DataKind.Pvc.getIdentify() & intercept) == DataKind.Pvc.getIdentify()) {
                clientListener.onData(new long[]{DataKind.Pvc.getIdentify()}, talker.queryResults(DataKind.Pvc));
            }
            if ((DataKind.ModemMode.getIdentify() & intercept) == DataKind.ModemMode.getIdentify()) {
                clientListener.onData(new long[]{DataKind.ModemMode.getIdentify()}, talker.queryResults(DataKind.ModemMode));
            }
            if ((DataKind.PbParam.getIdentify() & intercept) == DataKind.PbParam.getIdentify()) {
                clientListener.onData(new long[]{DataKind.PbParam.getIdentify()}, talker.queryResults(DataKind.PbParam));
            }
            if ((DataKind.SNRinfo.getIdentify() & intercept) == DataKind.SNRinfo.getIdentify()) {
                clientListener.onData(new long[]{DataKind.SNRinfo.getIdentify()}, talker.queryResults(DataKind.SNRinfo));
            }
            if ((DataKind.DsLAN.getIdentify() & intercept) == DataKind.DsLAN.getIdentify()) {
                clientListener.onData(new long[]{DataKind.DsLAN.getIdentify()}, talker.queryResults(DataKind.DsLAN));
            }
        }

    }

    @Override
    protected void onScreenOff() {
        talker.onScreenOff();
    }

    @Override
    protected void onScreenOn() {
        talker.onScreenOn();
        // After the processor handles the screen-on event, the exit preferences are checked with
        // the service as context.
        ActivityXDSL.ExitPrefs exitPrefs=new ActivityXDSL.ExitPrefs(service);
        exitPrefs.restartIfAdTesting();
    }
}
