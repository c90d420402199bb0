/*
 * Changes the static address of an existing WAN, picked by its index, with "prolinecmd wanchange",
 * and reports a Wan.WanResult. All five address fields come from the Wan's NetInfo and go out in
 * one command line.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Changes a static WAN's address.
 */
class ModifyWanNetInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        Wan wan = (Wan) CmdUtils.requireArgs(1, params)[0];
        // getNetInfo() must return non-null; each field is placed by %s, so an unset one appears
        // as the word "null".
        Wan.NetInfo n = wan.getNetInfo();
        return String.format("prolinecmd wanchange ifindex %s ip %s mask %s gateway %s dns1 %s dns2 %s", wan.getIndex(), n.getIp(), n.getMask(), n.getGateway(), n.getDns1(), n.getDns2());
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_MODIFY_NET_INFO_WAN.ordinal();
            onuConfig.message = CommandCode.EG_MODIFY_NET_INFO_WAN.toString();
            onuConfig.errorCode = 0x00030000;
            // This uses the same longer timeout as the other WAN commands.
            onuConfig.timeout = 30000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // The explicit <Boolean> lets the result unbox in the condition; a reply with no failure
        // word gives SUCCESS.
        return GenericResultParser.<Boolean>parseResult(content) ? (V) Wan.WanResult.SUCCESS : (V) Wan.WanResult.FAIL;
    }
}
