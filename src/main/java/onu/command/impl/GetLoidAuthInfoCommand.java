/*
 * Sends getloidauthinfo and builds a LoidAuthInfo from the LOID and Password fields of the parsed
 * reply map.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the LOID and its password.
 */
class GetLoidAuthInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getloidauthinfo";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_LOID_AUTH_INFO.ordinal();
        entity.message = OnuCommand.EG_GET_LOID_AUTH_INFO.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        // Values are passed by position, LOID first and Password second. An absent key passes
        // whatever get returns, normally null.
        return (V) new LoidAuthInfo(f.get("LOID"), f.get("Password"));
    }
}
