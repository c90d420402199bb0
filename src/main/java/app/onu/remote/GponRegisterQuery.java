/*
 * Reads the GPON_ONU listing and builds a RegisterInfo from its serial number and its numeric
 * OnuState. The number is mapped onto the RegisterInfo.RegisterState constants by position, with
 * REG_INVALID_STATE for anything out of range or unreadable.
 */
package app.onu.remote;

import java.util.Map;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the GPON registration state (O1..O7) and serial.
 */
class GponRegisterQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show GPON_ONU";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.G_GET_GPON_REG.ordinal();
            onuConfig.message = CommandCode.G_GET_GPON_REG.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        RegisterInfo info = new RegisterInfo();
        info.setSerialNumber(f.get("SerialNumber"));
        // A missing key passes null, which parseInt rejects with NumberFormatException, so the
        // state falls back to 0.
        int state = toInt(f.get("OnuState"), 0);
        RegisterInfo.RegisterState[] states = RegisterInfo.RegisterState.values();
        // State n picks constant n-1, so 1 gives the first constant; 0, negatives and values of
        // states.length or more give REG_INVALID_STATE.
        info.setState(state >= 1 && state < states.length ? states[state - 1] : RegisterInfo.RegisterState.REG_INVALID_STATE);
        return (V) info;
    }

    /**
     * Returns def for null, empty or non-numeric text, so the exception never leaves parse.
     */
    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
