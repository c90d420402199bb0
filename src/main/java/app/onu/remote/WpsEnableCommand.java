/*
 * Queries whether WPS is enabled and maps the reply to the on or off result from CmdUtils.
 * setListener registers this object as the parser for the dispatcher.
 */
package app.onu.remote;

import android.text.TextUtils;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

public final class WpsEnableCommand implements CommandFormatter {

    @Override
    public String format(Object... params) {
        return "prolinecmd wpsenable display";
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_WLAN_WPS_ENABLE_DISPLAY.ordinal();
            onuConfig.message = CommandCode.EG_WLAN_WPS_ENABLE_DISPLAY.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;

            list.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) {
        if (TextUtils.isEmpty(content)) {
            // Null or empty output is read as off rather than as an error.
            return (V) CmdUtils.offResult();
        } else {
            // Only the integer 1 means on; for example 0 or 2 give off, and non-numeric text
            // throws NumberFormatException.
            return ((Integer.parseInt(CmdUtils.getValueOrDefault(content, "0"))) == 1) ? (V) CmdUtils.onResult() : (V) CmdUtils.offResult();
        }
    }
}
