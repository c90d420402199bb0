/*
 * Sends getloidauthstate and resolves the reply's single value against AuthResult.AuthStatus to
 * set the status of a new AuthResult.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.AuthResult;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the LOID authentication result.
 */
class GetLoidAuthStateCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getloidauthstate";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_LOID_AUTH_STATE.ordinal();
        entity.message = OnuCommand.EG_GET_LOID_AUTH_STATE.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String v = GenericResultParser.parseValue(content);
        AuthResult result = new AuthResult();
        // The new AuthResult's initial status is handed to CmdUtils.named as the fallback
        // argument, and the returned constant replaces it.
        result.setStatus(CmdUtils.named(AuthResult.AuthStatus.values(), v, result.getStatus()));
        return (V) result;
    }
}
