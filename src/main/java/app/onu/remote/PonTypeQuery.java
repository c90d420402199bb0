/*
 * Asks the ONU which xPON mode it runs and reduces the answer to an OnuEnums.PonType. The command
 * has no arguments, and setListener registers this object as the parser for the reply.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads which PON mode the ONU runs.
 */
class PonTypeQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "prolinecmd xponmode display";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_CHECK_PON_TYPE.ordinal();
            onuConfig.message = CommandCode.EG_CHECK_PON_TYPE.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // Only a case-insensitive match of "epon" yields EPON. "EPON" gives EPON, while "gpon",
        // "xgpon" or any unexpected text falls through to GPON. A null value from parseValue would
        // throw NullPointerException here.
        return (V) (GenericResultParser.parseValue(content).equalsIgnoreCase("epon") ? OnuEnums.PonType.EPON : OnuEnums.PonType.GPON);
    }
}
