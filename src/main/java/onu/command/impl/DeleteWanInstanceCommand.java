/*
 * Sends "sendcmd 71 pondbg delwan" followed by one interface name, and returns
 * GenericResultParser.parseResult's reading of the reply unchanged.
 */
package onu.command.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Deletes the WAN with the interface name.
 */
class DeleteWanInstanceCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The single required argument goes through %s, so it is rendered in its string form:
        // "nas0" yields "sendcmd 71 pondbg delwan nas0".
        return String.format("sendcmd 71 pondbg delwan %s", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // Like WAN creation, this uses the 30000 timeout and has no null guard on the dispatcher.
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_DEL_WAN_INSTANCE.ordinal();
        entity.message = OnuCommand.EG_DEL_WAN_INSTANCE.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 30000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
