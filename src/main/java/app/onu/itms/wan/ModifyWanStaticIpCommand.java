/*
 * Sets a static IP configuration on the WAN with the given index: address, mask, gateway, primary
 * DNS and an optional secondary DNS. All values come from the Wan's NetInfo and are single-quoted
 * into one prolinecmd line. parse() maps the generic Boolean result to Wan.WanResult.
 */
package app.onu.itms.wan;

import app.onu.remote.GenericResultParser;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;

class ModifyWanStaticIpCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        Wan wan = (Wan) CmdUtils.requireArgs(1, args)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }
        String wanIndex = wan.getIndex();

        Wan.NetInfo netInfo = wan.getNetInfo();
        String ip = netInfo.getIp();
        String mask = netInfo.getMask();
        String gateway = netInfo.gateway;
        String dns1 = netInfo.getDns1();
        String dns2 = netInfo.getDns2();
        // IP, mask, gateway and primary DNS are required, and an empty or null one throws
        // InvalidParameterException before any command is built. Only the secondary DNS may be
        // missing.
        if (TextUtils.isEmpty(ip) ||
                TextUtils.isEmpty(mask) ||
                TextUtils.isEmpty(gateway) ||
                TextUtils.isEmpty(dns1)) {
            throw new InvalidParameterException("ip config is invalided");
        }

        return String.format(
                "prolinecmd wanchange ifindex %s ipaddr %s %s gateway %s primarydns %s %s ",
                wan.getIndex(),
                shellQuoted(ip),
                shellQuoted(mask),
                shellQuoted(gateway),
                shellQuoted(dns1),
                TextUtils.isEmpty(dns2) ?
                        ""
                        :
                        "secondarydns " + shellQuoted(dns2));
    }

    /**
     * Quotes one value as a single shell word. CR or LF is rejected, so a value cannot add another
     * command line.
     */
    private static String shellQuoted(String value) {
        String text = String.valueOf(value);
        if (text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0) {
            throw new IllegalArgumentException("line break in value");
        }
        return "'" + text.replace("'", "'\\''") + "'";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_MODI_WAN_STATICIP.ordinal();
            onuConfig.message = CommandCode.EG_MODI_WAN_STATICIP.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        return (V) (((Boolean) GenericResultParser.parseResult(data)) ?
                Wan.WanResult.SUCCESS
                :
                Wan.WanResult.FAIL);
    }
}
