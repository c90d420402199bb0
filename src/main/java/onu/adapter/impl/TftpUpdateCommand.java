package onu.adapter.impl;

import java.util.Locale;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Fetches the firmware for the PON type from a TFTP server and writes it.
 */
class TftpUpdateCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        Object[] args = CmdUtils.requireArgs(3, params);
        return String.format("upgrade tftp %s %s %s", String.valueOf(args[0]).toLowerCase(Locale.ENGLISH), args[1], args[2]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_TFTP_UPDATE_VERSION.ordinal();
            config.message = CommandType.EG_TFTP_UPDATE_VERSION.toString();
            config.errorCode = 0x00030000;
            config.timeout = 60000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
