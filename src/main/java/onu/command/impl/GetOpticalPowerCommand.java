/*
 * Sends getopticalpower and places the TxPower and RxPower readings, as raw strings without unit
 * conversion, into the first and second slots of a NamePair.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.NamePair;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the transmit and receive optical power.
 */
class GetOpticalPowerCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getopticalpower";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_OPTICAL_POWER.ordinal();
        entity.message = OnuCommand.EG_GET_OPTICAL_POWER.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        NamePair pair = new NamePair();
        // The containsKey guards keep the NamePair's own defaults when a reading is missing,
        // rather than storing null.
        if (f.containsKey("TxPower")) pair.setFirst(f.get("TxPower"));
        if (f.containsKey("RxPower")) pair.setSecond(f.get("RxPower"));
        return (V) pair;
    }
}
