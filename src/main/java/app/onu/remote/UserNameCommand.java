/*
 * Sets the TR-069 ACS user name in the Cwmp_Entry settings and reports the device's answer through
 * GenericResultParser. format quotes the name for the shell, and setListener registers this object
 * as the parser.
 */
package app.onu.remote;

import android.text.TextUtils;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class UserNameCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        params = CmdUtils.argsFrom(1, params);

        String username = (String) params[0];

        // A null or empty name throws RuntimeException, so no command is built for it.
        if(!TextUtils.isEmpty(username))
            return String.format("tcapi set Cwmp_Entry acsUserName %s", shellQuote(username));
        else throw new RuntimeException("user prefix");

    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_TR069ACS_USERNAME.ordinal();
            onuConfig.message = CommandCode.EG_SET_TR069ACS_USERNAME.toString();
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
        // Each single quote inside the name becomes '\'' so the whole value reaches tcapi as one
        // argument.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
