/*
 * Reads the ONU's Cwmp settings and fills an ItmsConfig with the ACS URL, the ACS credentials and
 * the connection-request credentials. format() sends a fixed show command, setListener ties
 * parse() to EG_GET_ITMSCONFIG, and parse() scans the CRLF-separated key=value reply.
 */
package app.onu.itms.wan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsConfig;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

import java.text.ParseException;

public class ItmsConfigCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "tcapi show Cwmp";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_ITMSCONFIG.ordinal();
            onuConfig.message = CommandCode.EG_GET_ITMSCONFIG.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        ItmsConfig itmsConfig = new ItmsConfig();
        // Empty or null output throws ParseException with offset 0 before any field is set.
        if (TextUtils.isEmpty(data)) {
            throw new ParseException("命令没有返回", 0);
        }
        String records[] = data.split("\r\n");
        // One buffer is reused by every branch. Each value is written to the config right after it
        // is extracted, so the reuse never carries a value across lines.
        String tvalue = "";
        for (String record : records) {
            if (TextUtils.isEmpty(record)) {
                continue;
            }
            // A line only needs to contain the key to match. Keys absent from the reply leave
            // their setter uncalled, and a key seen twice keeps the later value.
            if (record.contains("acsUrl=")) {
                tvalue = CmdUtils.valueAfter(record, "=");
                itmsConfig.setUrl(tvalue);

            } else if (record.contains("acsUserName=")) {
                tvalue = CmdUtils.valueAfter(record, "=");
                itmsConfig.setAcsUser(tvalue);

            } else if (record.contains("acsPassword=")) {
                tvalue = CmdUtils.valueAfter(record, "=");
                itmsConfig.setAcsPassword(tvalue);

            } else if (record.contains("conReqUserName=")) {
                tvalue = CmdUtils.valueAfter(record, "=");
                itmsConfig.setRequestUser(tvalue);

            } else if (record.contains("conReqPassword=")) {
                tvalue = CmdUtils.valueAfter(record, "=");
                itmsConfig.setRequestPassword(tvalue);

            }
        }
        return (V) itmsConfig;
    }
}
