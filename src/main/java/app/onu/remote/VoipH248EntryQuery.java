/*
 * Reads the first H.248 line entry and keeps only its physical termination ID in a new VoipConfig.
 * setListener registers this object as the parser for the request.
 */
package app.onu.remote;

import java.util.Map;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the H.248 line settings.
 */
class VoipH248EntryQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // Only Entry0 is read, so a second H.248 line is never reported here.
        return "tcapi show VoIPH248_Entry0";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_VOIPH248_ENTRY0.ordinal();
            onuConfig.message = CommandCode.EG_GET_VOIPH248_ENTRY0.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        VoipConfig v = new VoipConfig();
        // The remaining VoipConfig fields stay at their defaults. A missing PhysicalTermID passes
        // on whatever the map returns for an absent key.
        v.setH248PhysicalTermId(f.get("PhysicalTermID"));
        return (V) v;
    }
}
