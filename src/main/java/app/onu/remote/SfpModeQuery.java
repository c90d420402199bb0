/*
 * Asks the ONU which optical module form it uses and maps the reply to an SfpMode constant. The
 * command has no parameters. parse extracts the value and then looks it up among SfpMode.values().
 */
package app.onu.remote;

import com.ralvivan.support.newonu.beans.SfpMode;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the optical module form.
 */
class SfpModeQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "prolinecmd sfpmode display";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SFP_MODE_DISPLAY.ordinal();
            onuConfig.message = CommandCode.EG_SFP_MODE_DISPLAY.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String s = GenericResultParser.parseValue(content);
        // SfpMode.UNKNOWN is passed to CmdUtils.named as the fallback, alongside every SfpMode
        // constant and the extracted text.
        return (V) CmdUtils.named(SfpMode.values(), s, SfpMode.UNKNOWN);
    }
}
