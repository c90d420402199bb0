/*
 * Adds an SSID from a WlanInfo argument and reports the outcome through
 * GenericResultParser.parseResult. setListener registers this object as the parser under the
 * EG_WLAN_INFO_ADD code.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Adds an SSID.
 */
class WlanAddCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        WlanInfo w = (WlanInfo) CmdUtils.requireArgs(1, params)[0];
        // A null authMode is sent as OPEN's value. ssid and password use %s, so a null one is
        // written as null. channel uses %d, so it must be an integral type or String.format
        // throws.
        return String.format("prolinecmd wlaninfo add ssid %s authmode %s wpapsk %s channel %d", w.ssid, w.authMode == null ? WlanInfo.AuthMode.OPEN.value : w.authMode.value, w.password, w.channel);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_WLAN_INFO_ADD.ordinal();
            onuConfig.message = CommandCode.EG_WLAN_INFO_ADD.toString();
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
