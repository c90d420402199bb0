/*
 * Reads the wireless network settings from the device and returns them as a list of WlanInfo, one
 * per SSID. setListener registers this object as the parser, and parse rejects empty output and
 * then fills entries from the prefixed key=value lines.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

public final class WlanInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "prolinecmd  wlaninfo display";
    }

    @Override
    public void setListener(CommandDispatcher list) {
        if (null == list) {
            return;
        }
        final OnuConfig onuConfig = new OnuConfig();
        onuConfig.resultCode = CommandCode.EG_WLAN_INFO_DISPLAY.ordinal();
        onuConfig.message = CommandCode.EG_WLAN_INFO_DISPLAY.toString();
        onuConfig.errorCode = 196608;
        onuConfig.timeout = 17000;
        onuConfig.parser = this;
        list.dispatch(onuConfig);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // Null or empty output throws ParseException at offset 0 instead of returning an empty
        // list.
        if (TextUtils.isEmpty(content)) {
            throw new ParseException("命令没有返回", 0);
        }

        List<WlanInfo> outList = new ArrayList<>();

        // every "SSID=" line starts a new entry; the following lines fill it in
        WlanInfo currentInfo = new WlanInfo();
        String[] lines = content.split("\r\n");
        if (lines.length > 0) {
            for (String line : lines) {
                // Prefixes are matched with startsWith and are case-sensitive; a line before the
                // first SSID= entry updates the initial WlanInfo, which is never added to outList.
                if (line.startsWith("SSID=")) {
                    currentInfo = new WlanInfo();
                    outList.add(currentInfo);
                    // getValueAfter is given unknown as its fallback value.
                    currentInfo.ssid = CmdUtils.getValueAfter(line, "=", "unknown");
                } else if (line.startsWith("AuthMode=")) {
                    currentInfo.authMode = WlanInfo.AuthMode.fromValue(CmdUtils.afterSeparator(line, "="));
                } else if (line.startsWith("EncrypType=")) {
                    currentInfo.encryptType = WlanInfo.EncryptType.fromValue(CmdUtils.afterSeparator(line, "="));
                } else if (line.startsWith("WPAPSK=")) {
                    currentInfo.wpaPsk = CmdUtils.afterSeparator(line, "=");
                } else if (line.startsWith("enableSSID=")) {
                    // Only the exact value 1 enables the SSID; any other text, including the
                    // fallback 0, leaves it disabled.
                    currentInfo.enableSsid = CmdUtils.getValueAfter(line, "=", "0").equals("1");
                } else if (line.startsWith("channel=")) {
                    // Channel and wireless mode are parsed with Integer.parseInt, so a non-numeric
                    // value throws NumberFormatException out of parse.
                    currentInfo.channel = Integer.parseInt(CmdUtils.getValueAfter(line, "=", "0"));
                } else if (line.startsWith("WirelessMode=")) {
                    currentInfo.wirelessMode = WlanInfo.WirelessMode.fromValue(Integer.parseInt(CmdUtils.getValueAfter(line, "=", "0")));
                }
            }
        }
        return (V) outList;
    }
}
