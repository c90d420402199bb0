/*
 * Builds an "mdm setpv" line that writes the connection request username, and hands the reply to
 * GenericResultParser.parseResult. Unlike the password command, the value is sent exactly as
 * given. setListener registers this object as parser with a 17000 timeout.
 */
package onu.adapter.impl;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class SetConnReqUsernameCommand implements CommandFormatter {
    public static final String LOG_TAG = "l1";

    @Override
    public String format(Object... args) {
        // The value is the first element of CmdUtils.argsFrom(1, args). String.format writes
        // "null" for a null value and leaves spaces as they are.
        String value = (String) CmdUtils.argsFrom(1, args)[0];
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername %s", value);
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            facConfig.message = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
            facConfig.errorCode = 196608;
            facConfig.timeout = 17000;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        return GenericResultParser.parseResult(res);
    }
}
