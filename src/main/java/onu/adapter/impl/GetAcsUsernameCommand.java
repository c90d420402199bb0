/*
 * Reads the ACS management server username from the device with a fixed "mdm getpv" query and
 * returns it as a String. setListener gives the dispatcher a config with this object as parser.
 * parse scans the reply line by line for the "Param value" line.
 */
package onu.adapter.impl;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class GetAcsUsernameCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        // args are ignored because the query never changes.
        return "mdm getpv InternetGatewayDevice.ManagementServer.Username";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_GET_TR069ACS_USERNAME.ordinal();
            facConfig.message = CommandType.EG_GET_TR069ACS_USERNAME.toString();
            // No timeout is set here, so whatever OnuConfig holds by default applies.
            facConfig.errorCode = 196608;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        Map<String, String> infoMap = new HashMap<>();
        if (!TextUtils.isEmpty(res)) {
            final String[] msg = res.split("\r\n");
            for (String info : msg) {
                // Only the first matching line counts. For a line "Param value = acsuser" the
                // result is whatever CmdUtils.valueAfter takes from after the "=".
                if (!TextUtils.isEmpty(info) && info.contains("Param value")) {
                    final String result = CmdUtils.valueAfter(info, "=");
                    return (V)result;
                }
            }
        }
        // Reached on an empty reply, or when no line holds "Param value".
        throw new ParseException("命令没有返回", 0);
    }
}
