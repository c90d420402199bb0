/*
 * Sets the device test mode from a WAN service type and hands the reply to
 * GenericResultParser.parseResult. IPTV sends "testmode 1", while INTERNET, UNKNOWN and NONE send
 * "testmode 0". setListener registers this object as parser for the simulation-mode command with a
 * 17000 timeout.
 */
package onu.adapter.impl;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import com.ralvivan.support.openapi.onucontrol.OnuEnums.WanServiceType;
import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class SetSimulationModeCommand implements CommandFormatter {

    private static final String LOG_TAG = "j1";

    @Override
    public String format(Object... args) {
        WanServiceType type = (WanServiceType) CmdUtils.argsFrom(1, args)[0];
        // A null type throws NullPointerException at the switch. A constant not listed here
        // reaches default and throws RuntimeException, so a new WanServiceType needs its own case.
        switch (type) {
            case IPTV:
                return "testmode 1";
            case INTERNET:
            case UNKNOWN:
            case NONE:
                return "testmode 0";
           default:
               throw new RuntimeException();
        }
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_SET_SIMULATION_MODE.ordinal();
            facConfig.message = CommandType.EG_SET_SIMULATION_MODE.toString();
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
