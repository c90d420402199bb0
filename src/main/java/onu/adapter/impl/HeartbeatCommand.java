package onu.adapter.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * A bare line: the shell answers with its prompt while the link lives.
 */
class HeartbeatCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "\r";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_HEARTBEAT.ordinal();
            config.message = CommandType.EG_HEARTBEAT.toString();
            config.errorCode = 0x00030000;
            config.timeout = 5000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        if (content == null || content.isEmpty()) return (V) Boolean.FALSE;
        return GenericResultParser.parseResult(content);
    }
}
