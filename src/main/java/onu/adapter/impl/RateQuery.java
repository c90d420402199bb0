package onu.adapter.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the LAN port rate in Mbit/s.
 */
class RateQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "mdm getpv InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MaxBitRate";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_GET_RATE.ordinal();
            config.message = CommandType.EG_GET_RATE.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        try {
            return (V) Integer.valueOf(GenericResultParser.parseValue(content));
        } catch (NumberFormatException e) {
            throw new ParseException(content, 0);
        }
    }
}
