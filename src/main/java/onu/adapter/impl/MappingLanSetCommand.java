package onu.adapter.impl;

import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Maps the optical WAN to a LAN port.
 */
class MappingLanSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return String.format("wan2lan set %s", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal();
            config.message = CommandType.EG_SET_OPTICAL_MAPPING_TO_LAN.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
