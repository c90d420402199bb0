/*
 * Reads the VoIPBasic_Entry0 settings into a VoipConfig: port enable flag, SIP authentication name
 * and password, display name and display number. format returns a fixed show command, and
 * setListener registers this object as the parser. parse matches each reply line against a key=
 * prefix and leaves defaults for keys that are absent.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 查询VoIP Basic Entry0
 */
class VoipEntry0Query implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "tcapi show VoIPBasic_Entry0";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.EG_GET_VOIPBASICENTRY0.ordinal();
            config.message = CommandCode.EG_GET_VOIPBASICENTRY0.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        VoipConfig config = new VoipConfig();
        if (TextUtils.isEmpty(result)) {
            // Null or empty output raises ParseException instead of returning an empty config.
            throw new ParseException("命令没有返回", 0);
        } else {
            /** 转成行*/
            String array[] = result.split("\r\n");
            /*
			 * Common>tcapi show VoIPBasic_Entry0 Enable=Yes
			 * SIPAuthenticationName=<name>
			 * SIPPassword=<password>
			 * SIPDisplayName=<name>
			 * SIPDisplayNumber=<number>
			 */

            for (String str : array) {
                // Blank lines are skipped. A later line with the same key overwrites the value set
                // by an earlier one.
                if (!TextUtils.isEmpty(str)) {
                    if (str.startsWith("Enable=")) {
                        str = CmdUtils.extractValue(str, "=");
                        // Only Yes, in any case, enables the port. An empty value, No or anything
                        // else disables it.
                        if ("Yes".equalsIgnoreCase(str)) {
                            config.setPortEnable(true);
                        } else {
                            config.setPortEnable(false);
                        }
                    } else if (str.startsWith("SIPAuthenticationName=")) {
                        config.setSipAuthenticationName(CmdUtils.extractValue(str, "="));
                    } else if (str.startsWith("SIPPassword=")) {
                        config.setSipPassword(CmdUtils.extractValue(str, "="));
                    } else if (str.startsWith("SIPDisplayName=")) {
                        config.setSipDisplayName(CmdUtils.extractValue(str, "="));
                    } else if (str.startsWith("SIPDisplayNumber=")) {
                        // The display number goes to setBasicSipDisplayNumber, which is the field
                        // VoipSipDisplayNumberSet reads back through getBasicSipDisplayNumber.
                        config.setBasicSipDisplayNumber(CmdUtils.extractValue(str, "="));
                    }
                }
            }
        }
        return (V) config;
    }
}
