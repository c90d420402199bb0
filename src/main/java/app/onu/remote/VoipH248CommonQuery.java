/*
 * Reads the common H.248 section and maps its key=value fields onto a new VoipConfig. setListener
 * registers this object as the reply parser. parse converts the port and count fields through
 * toInt, so malformed numbers fall back to defaults instead of failing the whole parse.
 */
package app.onu.remote;

import java.util.Map;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the H.248 gateway settings.
 */
class VoipH248CommonQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show VoIPH248_Common";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_VOIPH248_COMMON.ordinal();
            onuConfig.message = CommandCode.EG_GET_VOIPH248_COMMON.toString();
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
        v.setH248DeviceId(f.get("DeviceID"));
        v.setH248MgControler(f.get("MediaGatewayControler"));
        // A missing or malformed controller, standby controller or gateway port each becomes 2944.
        // EphemeralTermIDNum falls back to 0.
        v.setH248MgControlerPort(toInt(f.get("MediaGatewayControlerPort"), 2944));
        v.setH248SbMgControler(f.get("SBMediaGatewayControler"));
        v.setH248SbMgControlerPort(toInt(f.get("SBMediaGatewayControlerPort"), 2944));
        v.setH248MgPort(toInt(f.get("MediaGatewayPort"), 2944));
        v.setH248EphemeralTermIdNum(toInt(f.get("EphemeralTermIDNum"), 0));
        return (V) v;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null and for non-decimal text, and both
     * cases return def. For example, toInt("abc", 2944) returns 2944, and toInt(" 80", 0) returns
     * 0 because spaces are not trimmed.
     */
    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
