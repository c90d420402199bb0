/*
 * Queries the OLT registration status with prolinecmd oltreg display and maps the answer to a
 * RegisterStep through the shared RegisterStepParser. It differs from RegisterCompleteQuery only
 * in the command text and the CommandCode, so both replies are read with the same Result-name
 * format.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the OLT registration result.
 */
class RegisterOltQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "prolinecmd oltreg display";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_TR069ACS_REGISTER_OLT.ordinal();
            onuConfig.message = CommandCode.EG_GET_TR069ACS_REGISTER_OLT.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 51000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return (V) RegisterStepParser.parse(content);
    }
}
