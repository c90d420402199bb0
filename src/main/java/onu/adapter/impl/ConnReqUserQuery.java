/*
 * Reads the connection-request user name. format returns a fixed mdm getpv command, setListener
 * registers an OnuConfig with this command type's ordinal and name and this object as parser, and
 * parse returns the value taken from the reply.
 */
package onu.adapter.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the connection-request user.
 */
class ConnReqUserQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            // The ordinal ties resultCode to the declaration order of CommandType.
            config.resultCode = CommandType.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            config.message = CommandType.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return (V) GenericResultParser.parseValue(content);
    }
}
