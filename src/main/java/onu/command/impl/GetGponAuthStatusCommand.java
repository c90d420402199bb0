/*
 * Sends getgponauthstatus and builds a RegisterInfo from two reply fields: SerialNumber is copied
 * as text, and OnuState is read as a 1-based index into RegisterInfo.RegisterState.
 */
package onu.command.impl;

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
class GetGponAuthStatusCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getgponauthstatus";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.G_GET_AUTHSTATUS.ordinal();
        entity.message = OnuCommand.G_GET_AUTHSTATUS.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        RegisterInfo info = new RegisterInfo();
        info.setSerialNumber(f.get("SerialNumber"));
        int state;
        try {
            // A missing OnuState hands parseInt a null, which, like non-numeric text, throws
            // NumberFormatException, so state falls back to 0.
            state = Integer.parseInt(f.get("OnuState"));
        } catch (NumberFormatException e) {
            state = 0;
        }
        RegisterInfo.RegisterState[] states = RegisterInfo.RegisterState.values();
        // "3" picks states[2]. Zero, negatives, and values of states.length or above all give
        // REG_INVALID_STATE.
        info.setState(state >= 1 && state < states.length ? states[state - 1] : RegisterInfo.RegisterState.REG_INVALID_STATE);
        return (V) info;
    }
}
