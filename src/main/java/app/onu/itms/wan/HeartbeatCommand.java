/*
 * Keep-alive probe that sends a bare carriage return and reports whether the ONU answered. It
 * registers with a shorter timeout than the other commands in this package.
 */
package app.onu.itms.wan;

import app.onu.remote.GenericResultParser;
import android.text.TextUtils;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

import java.text.ParseException;

/**
 * 心跳包
 */
public class HeartbeatCommand implements CommandFormatter {

    @Override
    public String format(Object... args) {
        // Only a line ending is sent, so no device setting changes.
        return "\r";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_HEARTBEAT.ordinal();
            onuConfig.message = CommandCode.EG_HEARTBEAT.toString();
            onuConfig.errorCode = 196608;
            onuConfig.parser = this;
            // This is 5000, while the other commands in this package use 17000.
            onuConfig.timeout = 5000;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        // Unlike the query commands, an empty reply gives a plain false result rather than a
        // ParseException, so a silent device reads as a failed beat.
        if (TextUtils.isEmpty(data)) {
            return (V) (Boolean) false;

        }
        return GenericResultParser.parseResult(data);
    }
}
