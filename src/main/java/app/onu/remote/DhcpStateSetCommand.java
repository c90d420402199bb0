/*
 * Switches the LAN DHCP server by writing its type as 1 or 0, the counterpart of DhcpStateQuery.
 * The reply is checked only for failure words.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Turns the LAN DHCP server on or off.
 */
class DhcpStateSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The one argument must be a non-null Boolean: true writes "1", false writes "0", and null
        // fails on unboxing.
        return String.format("tcapi set Lan_Dhcp type %s", (Boolean) CmdUtils.requireArgs(1, params)[0] ? "1" : "0");
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_DHCP_STATE.ordinal();
            onuConfig.message = CommandCode.EG_SET_DHCP_STATE.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // Returns Boolean.TRUE unless the reply contains a failure word such as "invalid".
        return GenericResultParser.parseResult(content);
    }
}
