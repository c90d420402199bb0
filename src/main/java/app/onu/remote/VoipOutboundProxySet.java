/*
 * Writes the SIP outbound proxy address into VoIPBasic_Common. format quotes the address taken
 * from one VoipConfig argument into a tcapi set command, setListener registers this object as the
 * parser, and parse hands the reply to GenericResultParser.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 设置Voip出口代理信息
 */
class VoipOutboundProxySet implements CommandFormatter {
    @Override
    public String format(Object... args) {
        // The argument must be a VoipConfig, as the cast requires. A null argument is rejected
        // with IllegalStateException.
        VoipCommonConfig voipConfig = (VoipConfig) CmdUtils.getArgs(1, args)[0];
        if (voipConfig == null)
            throw new IllegalStateException();
        return String.format("tcapi set VoIPBasic_Common SIPOutboundProxyAddr %s",
                quoteArgument(voipConfig.getSipOutboundProxyAddr()));
    }

    private static String quoteArgument(String value) {
        // Wraps the value in single quotes and rewrites each embedded quote as '\'' so a shell
        // keeps the value as one literal word. For example, a'b becomes 'a'\''b'. String.valueOf
        // turns null into the text null.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal();
            config.message = CommandCode.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.toString();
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
