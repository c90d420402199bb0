/*
 * Issues an mdm getpv read of the ACS username and returns the text after "=" on the first output
 * line containing "Param value". setListener registers this object as the parser of that command
 * on the dispatcher, with no timeout set.
 */
package app.onu.control;

import android.text.TextUtils;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;
import core.device.unit.module.onu.util.CmdUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetAcsUsername implements CommandFormatter {

    @Override
    public String format(Object... objects) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.Username";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig onuConfig = new CommandConfig();
            onuConfig.resultCode = CommandType.EG_GET_TR069ACS_USERNAME.ordinal();
            onuConfig.message = CommandType.EG_GET_TR069ACS_USERNAME.toString();
            onuConfig.errorCode = 196608;
            onuConfig.parser = this;
            commandDispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String val) throws ParseException {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(val)) {
            String[] values = val.split("\r\n");
            // Only the first line containing "Param value" counts; later value lines are never
            // examined.
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains("Param value")) {
                        // The result is whatever CmdUtils.valueAfter yields for that line,
                        // returned without further checks, so an empty value is returned rather
                        // than rejected.
                        String ret = CmdUtils.valueAfter(value, "=");
                        return (V) ret;
                    }
                }
            }
            // Non-empty output without any "Param value" line fails the same way as empty output,
            // with ParseException at offset 0.
            throw new ParseException("命令没有返回", 0x0);
        }
        throw new ParseException("命令没有返回", 0x0);
    }

}
