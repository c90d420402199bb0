/*
 * Reads the registration status of the first VoIP line and turns the text into a
 * VoipRegisterState. setListener registers this object as the parser. parse takes the single value
 * from the reply before matching it.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the VoIP line registration state.
 */
class VoipStatusQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // Only InfoVoIP_Entry0 is queried; format ignores its parameters.
        return "tcapi get InfoVoIP_Entry0 Status";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_VOIP_STATUS.ordinal();
            onuConfig.message = CommandCode.EG_GET_VOIP_STATUS.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String s = GenericResultParser.parseValue(content);
        // CmdUtils.named picks the VoipRegisterState matching the reply value. It is given error
        // as the value to fall back on.
        return (V) CmdUtils.named(VoipCommonConfig.VoipRegisterState.values(), s, VoipCommonConfig.VoipRegisterState.error);
    }
}
