/*
 * Builds the device-info query for the ONU shell and turns its key=value reply into an
 * ItmsAuthInfo. setListener registers this object as the parser for
 * EG_GET_DEVICE_INFO_ITMSAUTHINFO, so the dispatcher that sends the format() text hands the reply
 * text back to parse().
 */
package app.onu.itms.wan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

import java.text.ParseException;

public class DeviceInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "tcapi show DeviceInfo";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // A null dispatcher leaves the command unregistered and raises no error.
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal();
            onuConfig.message = CommandCode.EG_GET_DEVICE_INFO_ITMSAUTHINFO.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            // Replies for this code reach parse() through this reference.
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        // An empty or null reply is an error here, not an empty result, so callers never get a
        // half-filled object from a silent device.
        if (TextUtils.isEmpty(data)) {
            throw new ParseException("命令没有返回", 0);
        }

        // Lines are CRLF-separated and blank lines are skipped. A line matches if it contains the
        // key anywhere, so the first matching branch wins, and a repeated key overwrites the
        // earlier value. Fields whose key never appears keep ItmsAuthInfo's defaults.
        String records[] = data.split("\r\n");
        for (String record : records) {
            if (TextUtils.isEmpty(record)) {
                continue;
            }
            if (record.contains("Manufacturer=")) {
                // The Manufacturer value is stored in the manufacturerOUI field.
                String tvalue = CmdUtils.valueAfter(record, "=");
                itmsAuthInfo.manufacturerOUI = tvalue;

            } else if (record.contains("ModelName=")) {
                String tvalue = CmdUtils.valueAfter(record, "=");
                itmsAuthInfo.modelName = tvalue;
            } else if (record.contains("CustomerSWVersion=")) {
                String tvalue = CmdUtils.valueAfter(record, "=");
                itmsAuthInfo.softwareVersion = tvalue;
            } else if (record.contains("CustomerHWVersion=")) {
                String tvalue = CmdUtils.valueAfter(record, "=");
                itmsAuthInfo.hardwareVersion = tvalue;
            }
        }
        return (V) itmsAuthInfo;
    }
}
