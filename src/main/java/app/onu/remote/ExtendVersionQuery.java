/*
 * Reads DeviceInfo ExtendVersion and returns a new DeviceInfo that holds the string and an
 * operator name cut from it. Only these two fields are set; the rest of DeviceInfo keeps its
 * defaults.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the firmware extended version.
 */
class ExtendVersionQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi get DeviceInfo ExtendVersion";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_DEVICE_INFO_EXTENDVER.ordinal();
            onuConfig.message = CommandCode.EG_GET_DEVICE_INFO_EXTENDVER.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        DeviceInfo info = new DeviceInfo();
        // parseValue throws when the reply has no content line, so extendVersion is never null
        // below.
        info.extendVersion = GenericResultParser.parseValue(content);
        // A version reads <version>_<operator>_<build time>; the operator is its middle part.
        String[] parts = info.extendVersion.trim().split("_");
        // Example: "V2_OPX_B7" splits into three parts and gives "OPX"; "V2_OPX", or a value with
        // an extra underscore, gives "" because the count is not exactly three.
        info.operator = parts.length == 3 ? parts[1] : "";
        return (V) info;
    }
}
