/*
 * Builds the "ctwan delete" line for one WAN interface and turns the device's reply into a
 * WanResult. setListener hands the dispatcher an OnuConfig that names this object as parser for
 * the delete-WAN command type, with a 30000 timeout. A null dispatcher means nothing is
 * dispatched.
 */
package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class DeleteWanCommand implements CommandFormatter {
    private static final String LOG_TAG = "j";


    @Override
    public String format(Object... args) {
        // Only the first element of CmdUtils.argsFrom(1, args) is used, and a null Wan is rejected
        // before any text is built.
        Wan wan = (Wan) CmdUtils.argsFrom(1, args)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }
        return String.format("ctwan delete %s", wan.getInterfaceName());
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            // resultCode and message both come from the same CommandType constant, so the ordinal
            // and the name always describe the same command.
            facConfig.resultCode = CommandType.EG_DEL_WAN.ordinal();
            facConfig.message = CommandType.EG_DEL_WAN.toString();
            facConfig.errorCode = 196608;
            facConfig.timeout = 30000;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        // A true reply becomes Wan.WanResult.SUCCESS and anything else becomes FAIL, so the
        // caller's V must accept a WanResult.
        return ((boolean) GenericResultParser.parseBoolean(res)) ? (V) Wan.WanResult.SUCCESS
                : (V) Wan.WanResult.FAIL;
    }

}
