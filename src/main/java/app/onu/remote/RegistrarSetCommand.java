/*
 * Writes the SIP registrar server named in a VoipConfig into VoIPBasic_Common using tcapi set,
 * then reports the ONU's answer through parseResult. setListener builds a new OnuConfig on each
 * call and dispatches it, so calling it twice dispatches two configs.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Writes the SIP registrar.
 */
class RegistrarSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The cast throws ClassCastException if the first argument is not a VoipConfig.
        VoipConfig v = (VoipConfig) CmdUtils.requireArgs(1, params)[0];
        return String.format("tcapi set VoIPBasic_Common RegistrarServer %s", v.getRegistrarServer());
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_VOIPBASIC_REGISTSERVER.ordinal();
            onuConfig.message = CommandCode.EG_SET_VOIPBASIC_REGISTSERVER.toString();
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
