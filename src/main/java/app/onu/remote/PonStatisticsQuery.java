/*
 * Dumps the Info_PonWanStats table with tcapi show and turns it into PortStatistics. parse first
 * splits the reply into a key-to-value map with GenericResultParser.parseFields, and
 * PortStatisticsParser then copies the known counter keys. PonStatisticsQueryV2 does the same
 * against a different table.
 */
package app.onu.remote;

import java.util.Map;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the PON port counters.
 */
class PonStatisticsQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show Info_PonWanStats";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_PON_RTX_STATIC.ordinal();
            onuConfig.message = CommandCode.EG_GET_PON_RTX_STATIC.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        // Any counter key missing from this table leaves the matching PortStatistics field null.
        return (V) PortStatisticsParser.parse(f);
    }
}
