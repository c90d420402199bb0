/*
 * Sends the fixed prolinecmd clear command, which takes no arguments. It registers the command for
 * EG_CLEAR with the dispatcher and uses this object to parse the reply.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Clears the user configuration (WANs, accounts).
 */
class ClearCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // Any params are ignored, and the command text is always the same.
        return "prolinecmd clear";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // A null dispatcher means nothing is registered and no error is raised.
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_CLEAR.ordinal();
            onuConfig.message = CommandCode.EG_CLEAR.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
