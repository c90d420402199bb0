/*
 * Reads the GPON state and serial number with gponctl getstate and builds a RegisterInfo from the
 * named fields of the reply. setListener registers an OnuConfig for this command type with this
 * object as parser.
 */
package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.RegisterInfo;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the GPON state (O1..O7) and serial.
 */
class GponRegisterQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "gponctl getstate";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.G_GET_GPON_REG.ordinal();
            config.message = CommandType.G_GET_GPON_REG.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        RegisterInfo info = new RegisterInfo();
        info.setSerialNumber(f.get("SerialNumber"));
        int state;
        // A missing or non-numeric OnuState makes parseInt throw NumberFormatException, and the
        // state falls back to 0.
        try {
            state = Integer.parseInt(f.get("OnuState"));
        } catch (NumberFormatException e) {
            state = 0;
        }
        RegisterInfo.RegisterState[] states = RegisterInfo.RegisterState.values();
        // State n maps to constant n-1, so OnuState=5 gives states[4]. Zero, negative values and
        // values from states.length upward give REG_INVALID_STATE.
        info.setState(state >= 1 && state < states.length ? states[state - 1] : RegisterInfo.RegisterState.REG_INVALID_STATE);
        return (V) info;
    }
}
