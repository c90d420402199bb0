/*
 * Sends the fixed commit for the VoIPAdvanced node and reports the generic result under
 * EG_SET_VOIPADVANCED_COMMIT.
 */
package app.onu.itms.wan;

import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

import java.text.ParseException;

public class VoipAdvancedCommitCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        // No arguments are read and the command carries no values of its own, so the same text
        // goes out on every call.
        return "tcapi commit VoIPAdvanced";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_VOIPADVANCED_COMMIT.ordinal();
            onuConfig.message = CommandCode.EG_SET_VOIPADVANCED_COMMIT.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        // GenericResultParser alone decides success or failure from the reply.
        return GenericResultParser.parseResult(data);
    }
}
