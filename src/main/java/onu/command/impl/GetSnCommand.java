/*
 * Sends getsn and returns the single value that GenericResultParser.parseValue extracts from the
 * reply, cast to the caller's type.
 */
package onu.command.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the GPON serial number.
 */
class GetSnCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getsn";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // As in every command here, the parser is this object, so parse runs on the reply to this
        // exact command text.
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.G_GET_SN.ordinal();
        entity.message = OnuCommand.G_GET_SN.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return (V) GenericResultParser.parseValue(content);
    }
}
