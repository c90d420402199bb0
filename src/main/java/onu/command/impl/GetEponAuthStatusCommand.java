/*
 * Sends geteponauthstatus, takes the reply's single value and resolves it against the
 * OnuRegistrationState constants to fill the state of a new ExtraInfo.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the EPON registration and authentication state.
 */
class GetEponAuthStatusCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg geteponauthstatus";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // E_GET_AUTHSTATUS supplies both the result code, as its ordinal, and the message, as its
        // string form.
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.E_GET_AUTHSTATUS.ordinal();
        entity.message = OnuCommand.E_GET_AUTHSTATUS.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String v = GenericResultParser.parseValue(content);
        ExtraInfo info = new ExtraInfo();
        // The new ExtraInfo's initial state is handed to CmdUtils.named as the fallback argument,
        // and the returned constant is stored back.
        info.setState(CmdUtils.named(OnuRegistrationStatus.OnuRegistrationState.values(), v, info.getState()));
        return (V) info;
    }
}
