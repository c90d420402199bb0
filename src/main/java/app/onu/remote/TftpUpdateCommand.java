/*
 * Starts a firmware upgrade by passing one argument to prolinecmd tftpupgrade, and reports the
 * reply through parseResult. Its timeout of 60000 is the largest in this package.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Fetches and writes new firmware from a TFTP server.
 */
class TftpUpdateCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // The first parameter goes in through %s as its toString text, whatever its type, and any
        // further parameters are ignored.
        return String.format("prolinecmd tftpupgrade %s", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_TFTP_UPDATE_VERSION.ordinal();
            onuConfig.message = CommandCode.EG_TFTP_UPDATE_VERSION.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 60000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
