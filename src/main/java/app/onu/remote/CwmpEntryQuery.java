/*
 * Reads the TR-069 inform and connection-request state with "tcapi show Cwmp_Entry" and returns it
 * as a CwmpEntry. setListener puts the command code, timeout and this object as parser into an
 * OnuConfig for the dispatcher, and parse picks two fields from the Key=Value reply.
 */
package app.onu.remote;

import java.util.Map;
import com.ralvivan.support.openapi.onu.bean.CwmpEntry;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the TR-069 inform and connection state.
 */
class CwmpEntryQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show Cwmp_Entry";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // With a null dispatcher nothing is built or dispatched.
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            // The code is the enum ordinal, so reordering CommandCode changes the number stored
            // here.
            onuConfig.resultCode = CommandCode.EG_GET_ENTRY_CWMP.ordinal();
            onuConfig.message = CommandCode.EG_GET_ENTRY_CWMP.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        // Only the first and third slots are filled; a key absent from the reply leaves null in
        // its slot.
        return (V) new CwmpEntry(f.get("Inform_Status"), null, f.get("ConnReq_Status"));
    }
}
