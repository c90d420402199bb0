/*
 * Builds the shell command that stores the TR-069 ACS URL. It hands a request for
 * EG_SET_TR069ACS_URL to the dispatcher, with this object as the reply parser.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Writes the ACS URL.
 */
class AcsUrlSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The first argument is inserted as is after acsUrl, and extra arguments are ignored.
        return String.format("tcapi set Cwmp_Entry acsUrl %s", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // Nothing is dispatched when the dispatcher is null.
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_TR069ACS_URL.ordinal();
            onuConfig.message = CommandCode.EG_SET_TR069ACS_URL.toString();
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
