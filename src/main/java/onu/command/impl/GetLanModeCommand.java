/*
 * Sends getlanmode and resolves the reply's single value to an OnuEnums.WanServiceType constant,
 * returning the constant itself rather than a bean.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the LAN ports' working (simulation) mode: INTERNET or IPTV.
 */
class GetLanModeCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getlanmode";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_LANMODE.ordinal();
        entity.message = OnuCommand.EG_GET_LANMODE.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String v = GenericResultParser.parseValue(content);
        // UNKNOWN is passed to CmdUtils.named as the fallback argument. Callers must take the
        // result as WanServiceType; any other target type fails with ClassCastException where they
        // assign it.
        return (V) CmdUtils.named(OnuEnums.WanServiceType.values(), v, OnuEnums.WanServiceType.UNKNOWN);
    }
}
