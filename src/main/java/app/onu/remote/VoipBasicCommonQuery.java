/*
 * Reads the VoIPBasic_Common settings into a VoipConfig: registrar, proxy, outbound proxy and
 * pre-proxy addresses, their ports, and the signalling protocol. format returns a fixed show
 * command, and setListener registers this object as the reply parser. parse matches each line
 * against a key= prefix. Keys that never appear leave the object's defaults in place.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoipCommonConfig;
import com.ralvivan.support.openapi.onu.bean.VoipConfig;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 查看VoIP Basic Common
 */
class VoipBasicCommonQuery implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "tcapi show VoIPBasic_Common";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.EG_GET_VOIPBASICCOMMON.ordinal();
            config.message = CommandCode.EG_GET_VOIPBASICCOMMON.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        // The object is built as a VoipConfig but held through VoipCommonConfig, so only the
        // common setters are used here.
        VoipCommonConfig config = new VoipConfig();
        if (TextUtils.isEmpty(result)) {
            // Null or empty output is treated as an error rather than producing an empty config.
            throw new ParseException("命令没有返回", 0);
        } else {
            /** 转成行*/
            String array[] = result.split("\r\n");
            /*
			 * Common>tcapi show VoIPBasic_Common ProvisionCode=
			 * RegistrarServer=192.168.2.111
			 * RegistrarServerPort=5060
			 * SIPProxyAddr=192.168.2.111
			 * SIPProxyPort=5060
			 * SIPOutboundProxyAddr=
			 * SIPOutboundProxyPort=5060
			 * SIPPrePrxServer=
			 * SIPProtocol=IMSSIP
			 */
            for (String str : array) {
                if (!TextUtils.isEmpty(str)) {

                    // The trailing = keeps the keys apart. RegistrarServerPort=5060 does not start
                    // with RegistrarServer=, because P follows the shared name, not =. A repeated
                    // key overwrites the earlier value.
                    if (str.startsWith("RegistrarServer=")) {
                        config.setRegistrarServer(CmdUtils.extractValue(str, "="));
                    } else if (str.startsWith("RegistrarServerPort=")) {
                        // 5060 is the fallback handed to extractValueOrDefault. A non-numeric
                        // value makes Integer.parseInt throw NumberFormatException, and this
                        // method does not catch it.
                        config.setRegistrarServerPort(Integer.parseInt(CmdUtils.extractValueOrDefault(str, "=", "5060")));
                    } else if (str.startsWith("SIPProxyAddr=")) {
                        config.setSipProxyAddr(CmdUtils.extractValue(str, "="));
                    } else if (str.startsWith("SIPProxyPort=")) {
                        config.setSipProxyPort(Integer.parseInt(CmdUtils.extractValueOrDefault(str, "=", "5060")));
                    } else if (str.startsWith("SIPOutboundProxyAddr=")) {
                        config.setSipOutboundProxyAddr(CmdUtils.extractValue(str, "="));
                    } else if (str.startsWith("SIPOutboundProxyPort=")) {
                        config.setSipOutboundProxyPort(Integer.parseInt(CmdUtils.extractValueOrDefault(str, "=", "5060")));
                    } else if (str.startsWith("SIPPrePrxServer=")) {
                        config.setSipPrePrxServer(CmdUtils.extractValue(str, "="));
                    } else if (str.startsWith("SIPProtocol=")) {
                        String p = CmdUtils.extractValue(str, "=");
                        VoipCommonConfig.VoipProtocol protocol = VoipCommonConfig.VoipProtocol.SIP;
                        // IMSSIP must be tested before SIP, because IMSSIP also contains SIP. For
                        // example, SIPProtocol=IMSSIP gives IMSSIP, and a value containing neither
                        // SIP nor H.248 keeps the SIP default.
                        if (p.contains("IMSSIP")) {
                            protocol = VoipCommonConfig.VoipProtocol.IMSSIP;
                        } else if (p.contains("SIP")) {
                            protocol = VoipCommonConfig.VoipProtocol.SIP;
                        } else if (p.contains("H.248")) {
                            protocol = VoipCommonConfig.VoipProtocol.H248;
                        }
                        config.setProtocol(protocol);
                    }
                }
            }
        }
        return (V) config;
    }
}
