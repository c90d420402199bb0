/*
 * Parses the Wan table output into a list of Wan beans, one per Node:PVC header. The key=value
 * lines that follow a header fill that bean. A bad value for ServiceList, ISP or VLANMode throws
 * out of parse, so the caller gets no partial list. setListener registers this object as the reply
 * parser.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the Wan table into Wan beans: a Node:PVC line starts one, its Key=Value lines fill it.
 */
class WanInfoQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "tcapi show Wan";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_WAN_INFO.ordinal();
            onuConfig.message = CommandCode.EG_GET_WAN_INFO.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) {
        ArrayList<Wan> wans = new ArrayList<>();
        // Null or empty output yields an empty list, not an exception.
        if (TextUtils.isEmpty(content)) return (V) wans;
        Wan wan = null;
        for (String line : content.split("\r?\n")) {
            line = line.trim();
            // Lines are trimmed first, so indented headers still match. The new Wan is added to
            // the list at once, and later key lines change the object already in the list.
            if (line.startsWith("Node:PVC")) {
                wan = new Wan();
                wan.setName(CmdUtils.afterSeparator(line, ":"));
                wans.add(wan);
                continue;
            }
            // Key lines before the first header have no Wan to fill and are dropped. Lines without
            // an equals sign are dropped too.
            if (wan == null || !line.contains("=")) continue;
            // The key is everything before the first equals sign and is not trimmed. So "IFIdx =3"
            // matches no case, and unknown keys are skipped silently.
            String key = line.substring(0, line.indexOf('='));
            String value = CmdUtils.afterSeparator(line, "=");
            switch (key) {
                case "IFIdx":
                    wan.setIndex(CmdUtils.digitsOnly(value));
                    break;
                case "ServiceList":
                    // VOICE maps to VOIP. Any other value must equal a ServiceModel constant name,
                    // or valueOf throws IllegalArgumentException.
                    wan.setServiceModel("VOICE".equals(value) ? Wan.ServiceModel.VOIP : Wan.ServiceModel.valueOf(value));
                    break;
                case "ISP":
                    // 0 DHCP, 1 static, 2 PPPoE, 3 bridge
                    wan.setNetModel(new Wan.NetModel[]{Wan.NetModel.DHCP, Wan.NetModel.STATIC, Wan.NetModel.PPPOE, Wan.NetModel.BRIDGE}[Integer.parseInt(value)]);
                    break;
                case "VLANMode":
                    wan.setVlanModel(Wan.VlanModel.valueOf(value));
                    break;
                case "VLANID":
                    // The VLAN ID comes from CmdUtils.valueOrDefault applied to the whole line,
                    // with -1 as the fallback text, and is then parsed as an int.
                    wan.setVlanID(Integer.parseInt(CmdUtils.valueOrDefault(line, "-1")));
                    break;
                case "USERNAME":
                    // Credentials go into the PPPoE holder from getPppoe. The address fields below
                    // go into the holder from getNetInfo.
                    wan.getPppoe().setUser(value);
                    break;
                case "PASSWORD":
                    wan.getPppoe().setPassword(value);
                    break;
                case "IPADDR":
                    wan.getNetInfo().setIp(value);
                    break;
                case "NETMASK":
                    wan.getNetInfo().setMask(value);
                    break;
                case "GATEWAY":
                    wan.getNetInfo().setGateway(value);
                    break;
                case "ConnectionStatus":
                    // Connected, Connecting, DisConnected, ... as named in Wan.WanState
                    wan.setWanState(CmdUtils.named(Wan.WanState.values(), value, wan.getWanState()));
                    break;
            }
        }
        return (V) wans;
    }
}
