/*
 * Writes the SIP display number into VoIPBasic_Entry0. format quotes the number taken from one
 * VoipConfig argument into a tcapi set command, setListener registers this object as the parser,
 * and parse passes the reply to GenericResultParser.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 设置SIP显示号码
 */
class VoipSipDisplayNumberSet implements CommandFormatter {
    @Override
    public String format(Object... args) {
        VoipConfig voipConfig = (VoipConfig) CmdUtils.getArgs(1, args)[0];
        // A null config stops formatting with IllegalStateException before any command text is
        // built.
        if (voipConfig == null)
            throw new IllegalStateException();
        return String.format("tcapi set VoIPBasic_Entry0 SIPDisplayNumber %s",
                quoteArgument(voipConfig.getBasicSipDisplayNumber()));
    }

    private static String quoteArgument(String value) {
        // Single quoting, with '\'' for each inner quote, keeps the number as one literal shell
        // word, so spaces or semicolons stay data. A null number is sent as the text null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal();
            config.message = CommandCode.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        return GenericResultParser.parseResult(result);
    }
}
