/*
 * Sends "tcapi commit GPON_ONU" with no arguments and reduces the reply to a Boolean.
 * GponSnSetCommand and GponPasswordSetCommand write to this same GPON_ONU node.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Commits the GPON_ONU node.
 */
class GponCommitCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi commit GPON_ONU";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_COMMIT_GPON_ONU.ordinal();
            onuConfig.message = CommandCode.EG_SET_COMMIT_GPON_ONU.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // True means only that no failure word appeared in the reply.
        return GenericResultParser.parseResult(content);
    }
}
