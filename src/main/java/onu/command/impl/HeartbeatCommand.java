/*
 * Checks that the link still answers: format sends only a carriage return, and parse reports false
 * for an empty reply and otherwise the generic result. Its config uses a timeout of 5000, against
 * 17000 for the other commands.
 */
package onu.command.impl;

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
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_HEARTBEAT.ordinal();
        entity.message = OnuCommand.EG_HEARTBEAT.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 5000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // Null or empty content short-circuits to FALSE without calling the generic parser.
        if (content == null || content.isEmpty()) return (V) Boolean.FALSE;
        return GenericResultParser.parseResult(content);
    }
}
