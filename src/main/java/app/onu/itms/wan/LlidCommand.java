/*
 * Package-private command registered for EG_GET_LLID whose command text is only a carriage return.
 */
package app.onu.itms.wan;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

class LlidCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "\r";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_LLID.ordinal();
            onuConfig.message = CommandCode.EG_GET_LLID.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) {
        // The data argument is never read, even when it is null or empty. The result is always the
        // String "6", and no ParseException is declared.
        return (V) "6";
    }
}
