package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the LOID and its password.
 */
class LoidInfoQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "loid show";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_GET_LOID_INFO.ordinal();
            config.message = CommandType.EG_GET_LOID_INFO.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        return (V) new LoidAuthInfo(f.get("LOID"), f.get("Password"));
    }
}
