package onu.adapter.impl;

import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the simulation (test) mode: INTERNET or IPTV.
 */
class SimulationModeQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "testmode show";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_GET_SIMULATION_MODE.ordinal();
            config.message = CommandType.EG_GET_SIMULATION_MODE.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String v = GenericResultParser.parseValue(content);
        return (V) CmdUtils.named(OnuEnums.WanServiceType.values(), v, OnuEnums.WanServiceType.UNKNOWN);
    }
}
