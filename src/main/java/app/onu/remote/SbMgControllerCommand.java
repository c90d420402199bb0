/*
 * Sets the SB media gateway controller value in the VoIP H.248 common settings from a VoipConfig
 * and reports whether it applied, via GenericResultParser. format quotes the value, and
 * setListener hands this object to the dispatcher as the parser.
 */
package app.onu.remote;

import java.text.ParseException;

import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class SbMgControllerCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The config is element 0 of the array CmdUtils.argsFrom(1, params) returns; a null there
        // throws IllegalStateException.
        params = CmdUtils.argsFrom(1,params);

        VoipConfig voipConfig = (VoipConfig) params[0];

        if (null == voipConfig) {
            throw new IllegalStateException();
        } else {
            return String.format("tcapi set VoIPH248_Common SBMediaGatewayControler %s", shellQuote(voipConfig.getH248SbMgControler()));
        }
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){

            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_VOIPH248_SBMGCONTROLER.ordinal();
            onuConfig.message = CommandCode.EG_SET_VOIPH248_SBMGCONTROLER.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout   = 17000;
            onuConfig.parser    = this;

            list.dispatch(onuConfig);
        }

    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }

    private static String shellQuote(Object value) {
        // Example: ab'c becomes 'ab'\''c', which the shell reads as the single word ab'c.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
