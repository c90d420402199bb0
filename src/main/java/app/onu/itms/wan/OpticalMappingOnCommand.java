/*
 * Sends the fixed command that turns the wan2lan mapping on with the argument 15 and reports the
 * generic result under EG_SET_OPTICAL_MAPPING_TO_LAN_ON. It is the counterpart of
 * OpticalMappingOffCommand.
 */
package app.onu.itms.wan;

import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

import java.text.ParseException;

public class OpticalMappingOnCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        // The 15 is part of the constant text, and format() ignores its arguments.
        return "sys wan2lan on 15";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal();
            onuConfig.message = CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        // Result handling is left entirely to GenericResultParser, including an empty reply.
        return GenericResultParser.parseResult(data);
    }
}
