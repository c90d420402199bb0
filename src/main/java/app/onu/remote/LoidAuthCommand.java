/*
 * Reads the LOID authentication settings from the device's configuration store and returns them as
 * a LoidAuthInfo. format picks the EPON or GPON table from the global OnuState mode, setListener
 * registers this object as the parser, and parse scans the reply line by line.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import app.onu.state.OnuState;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class LoidAuthCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // Any mode other than EPON, including null, selects the GPON table.
        return String.format("tcapi show %s_LOIDAuth", OnuState.getInstance().getMode() == OnuEnums.PonType.EPON ? "EPON" : "GPON");
    }


    @Override
    public void setListener(CommandDispatcher list) {
        if (null != list) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_XPON_LOID_AUTH_INFO.ordinal();
            onuConfig.message = CommandCode.EG_GET_XPON_LOID_AUTH_INFO.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            list.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        LoidAuthInfo outInfo = new LoidAuthInfo();

        // Null or empty output is rejected with a ParseException at offset 0 before any line is
        // read.
        if (TextUtils.isEmpty(content)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] lines = content.split("\r\n");
        if (lines.length > 0) {
            for (String line : lines) {
                // Matching uses contains, so both LOID= and LOID0= lines count, and a later match
                // overwrites an earlier value; fields with no matching line keep LoidAuthInfo's
                // defaults.
                if (line.contains("LOID=") || line.contains("LOID0=")) {
                    outInfo.setLoid(CmdUtils.afterSeparator(line, "="));
                } else if (line.contains("Password=") || line.contains("Password0=")) {
                    outInfo.setPassword(CmdUtils.afterSeparator(line, "="));
                }
            }
        }
        return (V) outInfo;
    }
}
