/*
 * Reads transmit and receive optical power from "tcapi show XPON_DDMI" and returns them as a
 * NamePair. DdmiStateQuery sends the same command; this class differs only in its command code and
 * in the fields it keeps. setListener registers this object as the parser of its own request.
 */
package app.onu.remote;

import java.util.Map;
import com.ralvivan.support.openapi.onu.bean.NamePair;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the optical module: transmit and receive power.
 */
class DdmiPowerQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show XPON_DDMI";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_DDMI1.ordinal();
            onuConfig.message = CommandCode.EG_GET_DDMI1.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        NamePair pair = new NamePair();
        // A key missing from the reply leaves that half of the pair untouched rather than setting
        // it to null, unlike DdmiStateQuery.
        if (f.containsKey("TxPower")) pair.setFirst(f.get("TxPower"));
        if (f.containsKey("RxPower")) pair.setSecond(f.get("RxPower"));
        return (V) pair;
    }
}
