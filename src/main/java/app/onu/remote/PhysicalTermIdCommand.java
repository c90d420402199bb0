/*
 * Sets the H.248 physical termination ID of the first VoIP H.248 entry from a VoipConfig and
 * reports success through GenericResultParser. format builds the quoted tcapi line, and
 * setListener registers this object as the parser.
 */
package app.onu.remote;

import java.text.ParseException;

import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class PhysicalTermIdCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        params = CmdUtils.argsFrom(1,params);

        VoipConfig voipConfig = (VoipConfig) params[0];

        // A null VoipConfig throws IllegalStateException, so no command is built.
        if (null == voipConfig) {
            throw new IllegalStateException();
        } else {
            return String.format("tcapi set VoIPH248_Entry0 PhysicalTermID %s", shellQuote(voipConfig.getH248PhysicalTermId()));
        }
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_VOIDH248_PHYSICALTERMID.ordinal();
            onuConfig.message = CommandCode.EG_SET_VOIDH248_PHYSICALTERMID.toString();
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
        // Single-quotes the value and rewrites each embedded quote as '\'' so it stays one shell
        // word; String.valueOf turns a null value into the text null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
