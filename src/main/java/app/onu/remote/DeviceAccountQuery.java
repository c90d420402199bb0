/*
 * Reads the device account register status with "tcapi show deviceAccount_Entry". It returns the
 * same CwmpEntry type as CwmpEntryQuery but fills a different slot.
 */
package app.onu.remote;

import java.util.Map;
import com.ralvivan.support.openapi.onu.bean.CwmpEntry;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the TR-069 device account state.
 */
class DeviceAccountQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show deviceAccount_Entry";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal();
            onuConfig.message = CommandCode.EG_GET_ENTRY_DEVICE_ACCOUNT.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        // Only the middle slot is set, from registerStatus; the inform and connection-request
        // slots stay null.
        return (V) new CwmpEntry(null, f.get("registerStatus"), null);
    }
}
