/*
 * Lists Wi-Fi DHCP clients and turns each well-formed row into a WirelessDevice with IP, MAC and
 * expiry. setListener registers this object as the reply parser.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.WirelessDevice;

import java.util.ArrayList;
import java.util.List;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Lists the Wi-Fi clients, one "ip mac expire" line each.
 */
class WlanDevicesQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "prolinecmd wlandhcpdevice display";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_WLAN_DHCP_DEVICES_DISPLAY.ordinal();
            onuConfig.message = CommandCode.EG_WLAN_DHCP_DEVICES_DISPLAY.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        List<WirelessDevice> list = new ArrayList<>();
        // A null reply is treated as empty, giving an empty list. Lines split on LF or CRLF and
        // are trimmed before splitting on whitespace.
        for (String line : (content == null ? "" : content).split("\r?\n")) {
            String[] p = line.trim().split("\\s+");
            // Rows whose third field is not all digits, such as headers or blank lines, are
            // skipped. So Long.parseLong only sees digit strings.
            if (p.length < 3 || !p[2].matches("\\d+")) continue;
            WirelessDevice d = new WirelessDevice();
            d.ip = p[0];
            d.mac = p[1];
            // A digit string too long for a long still throws NumberFormatException and aborts the
            // whole parse.
            d.expireTime = Long.parseLong(p[2]);
            list.add(d);
        }
        return (V) list;
    }
}
