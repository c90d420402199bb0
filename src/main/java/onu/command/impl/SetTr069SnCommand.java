/*
 * Formats the TR-069 serial write line from one argument and registers its config under
 * EG_SET_TR069_SN's ordinal. The reply goes to the generic result parser.
 */
package onu.command.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Writes the serial number reported to the ITMS.
 */
class SetTr069SnCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The serial is passed through as given; fewer than one argument throws
        // InvalidParameterException.
        return String.format("sendcmd 71 pondbg settr069sn %s", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_SET_TR069_SN.ordinal();
        entity.message = OnuCommand.EG_SET_TR069_SN.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
