/*
 * Sends the registration line built from a LoidAuthInfo. setListener stores its config under
 * EG_SET_ACS_REGISTE's ordinal, and parse delegates to the generic result parser.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Starts the ITMS registration with the LOID account.
 */
class SetAcsRegisterCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The first argument must be a LoidAuthInfo, or the cast throws ClassCastException.
        // Passing no argument throws InvalidParameterException from requireArgs.
        LoidAuthInfo info = (LoidAuthInfo) CmdUtils.requireArgs(1, params)[0];
        // Loid and password are inserted as they are, one space apart, with no quoting.
        return String.format("sendcmd 71 pondbg acsregister %s %s", info.getLoid(), info.getPassword());
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_SET_ACS_REGISTE.ordinal();
        entity.message = OnuCommand.EG_SET_ACS_REGISTE.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
