/*
 * Turns DHCP relay on or off for one WAN node, then commits and saves the configuration. All three
 * steps go out as one multi-line command, and GenericResultParser decides the result.
 */
package app.onu.itms.wan;

import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

import java.text.ParseException;
import java.util.Locale;

public class WanDhcpRelayCommand implements CommandFormatter {
    @Override
    public String format(Object... datas) {
        // args[0] must be the node name String and args[1] a Boolean. Fewer than two arguments
        // throws ArrayIndexOutOfBoundsException, other types throw ClassCastException, and a null
        // flag throws NullPointerException on unboxing.
        String status = (boolean) datas[1] ? "Yes" : "No";
        String wanIndex = (String) datas[0];
        // The node name is inserted unquoted, and the locale is fixed so formatting does not
        // follow the device locale. For example, node N with true gives "tcapi set N DHCPRealy
        // Yes\r\ntcapi commit\r\ntcapi save".
        return String.format(Locale.ENGLISH, "tcapi set %s DHCPRealy %s", wanIndex, status)
                + "\r\ntcapi commit\r\ntcapi save";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_WAN_DHCP_REALY_STATE.ordinal();
            onuConfig.message = CommandCode.EG_SET_WAN_DHCP_REALY_STATE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        return GenericResultParser.parseResult(data);
    }
}
