/*
 * Turns a Wan bean into one prolinecmd wancreate command line. It registers the command for
 * EG_CREATE_WAN with a 30000 timeout, longer than the 17000 of the simple setters. The reply's
 * success flag is mapped onto Wan.WanResult.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Creates a WAN: service, route or bridge, VLAN, and the PPPoE account or static address.
 */
class CreateWanCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        Wan wan = (Wan) CmdUtils.requireArgs(1, params)[0];
        StringBuilder sb = new StringBuilder("prolinecmd wancreate");
        sb.append(" servicelist ").append(wan.getServiceModel());
        // Every net model other than BRIDGE, including PPPOE and STATIC, is sent as Route.
        sb.append(" wanmode ").append(wan.getNetModel() == Wan.NetModel.BRIDGE ? "Bridge" : "Route");
        sb.append(" vlanmode ").append(wan.getVlanModel());
        // The VLAN id is added only in TAG mode.
        if (wan.getVlanModel() == Wan.VlanModel.TAG) sb.append(" vlanid ").append(wan.getVlanID());
        // PPPoE adds the account, STATIC adds ip, mask and gateway, and other models add nothing.
        // For example, a PPPoE WAN tagged 100 ends with vlanid 100 username u password p.
        if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            sb.append(" username ").append(wan.getPppoe().getUser()).append(" password ").append(wan.getPppoe().getPassword());
        } else if (wan.getNetModel() == Wan.NetModel.STATIC) {
            Wan.NetInfo net = wan.getNetInfo();
            sb.append(" ip ").append(net.getIp()).append(" mask ").append(net.getMask()).append(" gateway ").append(net.getGateway());
        }
        return sb.toString();
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_CREATE_WAN.ordinal();
            onuConfig.message = CommandCode.EG_CREATE_WAN.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 30000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Boolean ok = GenericResultParser.parseResult(content);
        // A true result gives SUCCESS, and anything else gives FAIL.
        return ok ? (V) Wan.WanResult.SUCCESS : (V) Wan.WanResult.FAIL;
    }
}
