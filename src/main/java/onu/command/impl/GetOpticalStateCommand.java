/*
 * Sends getlinkstate and returns GenericResultParser.parseFlag's reading of the reply unchanged,
 * so its type and its meaning for empty input come from that helper.
 */
package onu.command.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads whether the fibre link is up.
 */
class GetOpticalStateCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getlinkstate";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_OPTICAL_STATE.ordinal();
        entity.message = OnuCommand.EG_GET_OPTICAL_STATE.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // The unchecked cast means a caller expecting the wrong type gets ClassCastException at
        // its own assignment.
        return (V) GenericResultParser.parseFlag(content);
    }
}
