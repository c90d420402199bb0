/*
 * Asks the ONU for the advanced VoIP common section and keeps only its SIP domain. setListener
 * registers this object as the parser for the request. parse reads the key=value fields through
 * GenericResultParser and copies one of them into a new VoipConfig.
 */
package app.onu.remote;

import java.util.Map;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the advanced VoIP settings.
 */
class VoipAdvancedQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show VoIPAdvanced_Common";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_VOIPADVANCEDCOMMON.ordinal();
            onuConfig.message = CommandCode.EG_GET_VOIPADVANCEDCOMMON.toString();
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
        // All other VoipConfig fields keep their defaults. If SIPDomain is absent, the setter gets
        // whatever the map returns for a missing key.
        v.setAdvancedSipDomain(f.get("SIPDomain"));
        return (V) v;
    }
}
