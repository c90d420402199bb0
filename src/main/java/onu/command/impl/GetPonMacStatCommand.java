/*
 * Sends getponmacstat and passes the reply's field map straight to PortStatisticsParser.parse,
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
 * Reads the EPON MAC counters.
 */
class GetPonMacStatCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getponmacstat";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.E_GET_PON_MAC_STAT.ordinal();
        entity.message = OnuCommand.E_GET_PON_MAC_STAT.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // The parse is identical to the GEM counter command; only the command text and the
        // E_GET_PON_MAC_STAT code tell the two apart.
        return (V) PortStatisticsParser.parse(GenericResultParser.parseFields(content));
    }
}
