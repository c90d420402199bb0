package app.onu.itms.wan;

import android.text.TextUtils;

import onu.command2.CommandFormatter;
import app.device.onu.control.command.api.Contract;
import onu.command2.OnuConfig;
import app.device.onu.control.command.dispatch.CommandDispatcher;

import java.text.ParseException;

/**
 * 心跳包
 */
class HeartbeatCommand implements CommandFormatter {

    @Override
    public String format(Object... args) {
        return "\r";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = Contract.EG_HEARTBEAT.ordinal();
            onuConfig.message = Contract.EG_HEARTBEAT.toString();
            onuConfig.errorCode = 196608;
            onuConfig.parser = this;
            onuConfig.timeout = 5000;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        if (TextUtils.isEmpty(data)) {
            return (V) (Boolean) false;

        }
        return ReplyParser.parseOk(data);
    }
}
