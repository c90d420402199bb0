/*
 * Writes the H.248 ephemeral termination ID count from a VoipConfig into the ONU's VoIPH248_Common
 * settings and reports the generic set result. The VoipConfig is the single required argument to
 * format(), and parse() defers to GenericResultParser.
 */
package app.onu.itms.wan;

import app.onu.remote.GenericResultParser;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

import java.text.ParseException;

public class EphemeralTermIdCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        // requireArgs is asked for exactly one argument. The first one is cast to VoipConfig, so
        // an argument of another type throws ClassCastException.
        VoipConfig config = (VoipConfig) CmdUtils.requireArgs(1, args)[0];
        if (config == null) {
            throw new IllegalStateException();
        }

        // The count is inserted unquoted with %d. For example, 8 gives "tcapi set VoIPH248_Common
        // EphemeralTermIDNum 8".
        return String.format("tcapi set VoIPH248_Common EphemeralTermIDNum %d",
                config.getH248EphemeralTermIdNum());


    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal();
            onuConfig.message = CommandCode.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        return GenericResultParser.parseResult(data);
    }
}
