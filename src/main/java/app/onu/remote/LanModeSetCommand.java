/*
 * Sends the shell command that activates a WAN interface by its index and maps the device's reply
 * to a Wan.WanResult. format builds the command line from a Wan, setListener registers this object
 * as the parser with the dispatcher, and parse converts the output.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class LanModeSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        params = CmdUtils.argsFrom(1,params);

        // The Wan is element 0 of the array CmdUtils.argsFrom(1, params) returns; a null there
        // throws IllegalStateException.
        Wan wan = (Wan) params[0];

        if (null == wan) {
            throw new IllegalStateException();
        } else {
            return String.format("prolinecmd wanactive ifindex %s", wan.getIndex());
        }
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_LANMODE.ordinal();
            onuConfig.message = CommandCode.EG_SET_LANMODE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout   = 17000;
            onuConfig.parser    = this;

            list.dispatch(onuConfig);
        }

    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Boolean wanResult = GenericResultParser.parseResult(content);
        // A true parse result maps to SUCCESS and false maps to FAIL.
        return wanResult ? (V) Wan.WanResult.SUCCESS : (V) Wan.WanResult.FAIL;
    }
}
