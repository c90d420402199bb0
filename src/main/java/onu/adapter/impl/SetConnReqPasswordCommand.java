/*
 * Builds an "mdm setpv" line that sets the connection request password, and hands the device's
 * reply to GenericResultParser.parseResult. setListener registers this object as parser for the
 * matching command type with a 17000 timeout.
 */
package onu.adapter.impl;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class SetConnReqPasswordCommand implements CommandFormatter {

    public static final String LOG_TAG = "k1";



    @Override
    public String format(Object... args) {
        // The password is the first element of CmdUtils.argsFrom(1, args). A null value throws
        // NullPointerException at contains.
        String password = (String) CmdUtils.argsFrom(1, args)[0];
        // A password containing "itms" is sent as exactly "itms", so "myitms01" becomes "itms".
        // Failing that, one containing "rms" is sent as "rms", and the itms test wins when both
        // appear.
        if (password.contains("itms")) {
            return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", "itms");
        } else if (password.contains("rms")) {
            return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", "rms");
        }
        // Any other value is placed after a single space as given, without quoting.
        return String.format("mdm setpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword %s", password);
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            facConfig.message = CommandType.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            facConfig.errorCode = 196608;
            facConfig.timeout = 17000;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        // The result type is whatever parseResult returns, taken as the caller's V.
        return GenericResultParser.parseResult(res);
    }
}
