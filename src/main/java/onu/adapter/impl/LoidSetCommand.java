package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Writes the LOID and its password.
 */
class LoidSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        LoidAuthInfo info = (LoidAuthInfo) CmdUtils.requireArgs(1, params)[0];
        return String.format("loid set %s %s", info.getLoid(), info.getPassword());
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_SET_LOID_PWD.ordinal();
            config.message = CommandType.EG_SET_LOID_PWD.toString();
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
