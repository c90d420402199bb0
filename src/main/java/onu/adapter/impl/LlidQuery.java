package onu.adapter.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the EPON LLID.
 */
class LlidQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "eponctl getllid";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.E_GET_PON_INFO_LLID.ordinal();
            config.message = CommandType.E_GET_PON_INFO_LLID.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return (V) GenericResultParser.parseValue(content);
    }
}
