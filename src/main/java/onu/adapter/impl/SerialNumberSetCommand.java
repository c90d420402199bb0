package onu.adapter.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Writes the device serial number.
 */
class SerialNumberSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.SerialNumber %s", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_SET_CPE_SN.ordinal();
            config.message = CommandType.EG_SET_CPE_SN.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
