/*
 * Selects which PON image the ONU uses next by sending pontype set with a lower-cased argument.
 * setListener registers an OnuConfig for this command type with this object as parser and a longer
 * timeout (30000) than the plain reads (17000), and parse returns the generic result.
 */
package onu.adapter.impl;

import java.util.Locale;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Boots the GPON or EPON image partition next.
 */
class ActivePartitionCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // Any argument works through String.valueOf, so a value printing as GPON becomes gpon;
        // Locale.ENGLISH keeps the lower-casing the same whatever the default locale.
        return String.format("pontype set %s", String.valueOf(CmdUtils.requireArgs(1, params)[0]).toLowerCase(Locale.ENGLISH));
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_ACTIVE_PARTITION.ordinal();
            config.message = CommandType.EG_ACTIVE_PARTITION.toString();
            config.errorCode = 0x00030000;
            config.timeout = 30000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
