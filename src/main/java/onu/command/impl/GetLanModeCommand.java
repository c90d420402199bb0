package onu.command.impl;

import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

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
        for (OnuEnums.WanServiceType t : OnuEnums.WanServiceType.values()) if (t.name().equalsIgnoreCase(v)) return (V) t;
        return (V) OnuEnums.WanServiceType.UNKNOWN;
    }
}
