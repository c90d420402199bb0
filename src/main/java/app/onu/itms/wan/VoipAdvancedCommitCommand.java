package app.onu.itms.wan;

import onu.command2.CommandFormatter;
import app.device.onu.control.command.api.Contract;
import onu.command2.OnuConfig;
import app.device.onu.control.command.dispatch.CommandDispatcher;

import java.text.ParseException;

class VoipAdvancedCommitCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "tcapi commit VoIPAdvanced";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = Contract.EG_SET_VOIPADVANCED_COMMIT.ordinal();
            onuConfig.message = Contract.EG_SET_VOIPADVANCED_COMMIT.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        return ReplyParser.parseOk(data);
    }
}
