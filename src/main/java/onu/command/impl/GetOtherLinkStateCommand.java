/*
 * Sends getddmi and places the Bias, Temperature and Voltage fields of the reply map, as raw
 * strings, into a StringTriple. The voltage read here comes from a different command than the
 * "laser ddmi voltage" query.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.StringTriple;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the optical module: bias current, temperature, voltage.
 */
class GetOtherLinkStateCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getddmi";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_OTHER_LINK_STATE.ordinal();
        entity.message = OnuCommand.EG_GET_OTHER_LINK_STATE.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        StringTriple t = new StringTriple();
        // The order is fixed: first is Bias, second Temperature, third Voltage. No containsKey
        // guard is used, so a missing key sets that slot to get's null.
        t.setFirst(f.get("Bias"));
        t.setSecond(f.get("Temperature"));
        t.setThird(f.get("Voltage"));
        return (V) t;
    }
}
