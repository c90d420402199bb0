/*
 * Asks for the GPON LOID authentication result with gponctl loidauth, registering an OnuConfig for
 * this command type with this object as parser. Replies go through the same AuthResultParser the
 * EPON query uses and come out as an AuthResult.
 */
package onu.adapter.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the GPON LOID authentication result.
 */
class GponLoidAuthQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "gponctl loidauth";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // A null dispatcher leaves the command unsent.
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.G_GET_LOID_AUTH.ordinal();
            config.message = CommandType.G_GET_LOID_AUTH.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return (V) AuthResultParser.parse(content);
    }
}
