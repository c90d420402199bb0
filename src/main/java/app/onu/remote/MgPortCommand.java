/*
 * Sets the H.248 media gateway port in the VoIP common settings from a VoipConfig and reports the
 * device's answer through GenericResultParser. format builds the command, and setListener hands
 * this object to the dispatcher as the parser.
 */
package app.onu.remote;

import java.text.ParseException;

import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class MgPortCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        params = CmdUtils.argsFrom(1,params);

        VoipConfig voipConfig = (VoipConfig) params[0];

        // A null VoipConfig fails with IllegalStateException before any command text is produced.
        if (null == voipConfig) {
            throw new IllegalStateException();
        } else {
            // %d accepts only integral values, so the port getter must return an integer type.
            return String.format("tcapi set VoIPH248_Common MediaGatewayPort %d", voipConfig.getH248MgPort());
        }
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_VOIPH248_MGPORT.ordinal();
            onuConfig.message = CommandCode.EG_SET_VOIPH248_MGPORT.toString();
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
}
