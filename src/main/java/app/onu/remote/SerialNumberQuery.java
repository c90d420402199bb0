/*
 * Reads the SerialNum attribute of DeviceInfo_devParaDynamic with tcapi get and returns the
 * extracted value as it is. Unlike the queries here that map to an enum, nothing follows
 * parseValue, so the caller gets the raw string.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the device serial number.
 */
class SerialNumberQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi get DeviceInfo_devParaDynamic SerialNum";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_DEVICE_INFO_SERIALNM.ordinal();
            onuConfig.message = CommandCode.EG_GET_DEVICE_INFO_SERIALNM.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // At the call site V must be String, or the caller's assignment throws ClassCastException.
        return (V) GenericResultParser.parseValue(content);
    }
}
