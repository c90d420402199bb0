/*
 * Sends getgemstat and passes the reply's field map straight to PortStatisticsParser.parse,
 * returning that result unchanged.
 */
package onu.command.impl;

import app.onu.remote.PortStatisticsParser;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the GPON GEM counters.
 */
class GetGemStatInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getgemstat";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.G_GET_GEMSTAT_INFO.ordinal();
        entity.message = OnuCommand.G_GET_GEMSTAT_INFO.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // This is the same two-step parse as the EPON MAC counter command. Only the command text
        // and the G_GET_GEMSTAT_INFO code differ, so both replies go through one field mapping.
        return (V) PortStatisticsParser.parse(GenericResultParser.parseFields(content));
    }
}
