/*
 * Builds one "sendcmd 71 pondbg createwan" line from a single Wan bean and maps the boolean reply
 * to a Wan.WanResult. Service, mode and VLAN mode are always sent, in that order. The VLAN id is
 * added only for TAG, followed by either the PPPoE account or the static IP, mask and gateway,
 * depending on the net mode.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.Wan;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Creates a WAN: service, mode, VLAN and the PPPoE account or static address.
 */
class CreateWanCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // requireArgs is given the expected count of 1. The first argument must be a Wan, or the
        // cast throws ClassCastException.
        Wan wan = (Wan) CmdUtils.requireArgs(1, params)[0];
        StringBuilder sb = new StringBuilder("sendcmd 71 pondbg createwan");
        sb.append(" service ").append(wan.getServiceModel());
        sb.append(" mode ").append(wan.getNetModel());
        sb.append(" vlanmode ").append(wan.getVlanModel());
        // A TAG WAN with VLAN id 100 gains " vlanid 100"; every other VLAN mode sends no id.
        if (wan.getVlanModel() == Wan.VlanModel.TAG) sb.append(" vlanid ").append(wan.getVlanID());
        if (wan.getNetModel() == Wan.NetModel.PPPOE) {
            sb.append(" username ").append(wan.getPppoe().getUser()).append(" password ").append(wan.getPppoe().getPassword());
        } else if (wan.getNetModel() == Wan.NetModel.STATIC) {
            // Net modes other than PPPOE and STATIC add no account or address fields. The STATIC
            // branch dereferences getNetInfo, so that bean must be set.
            Wan.NetInfo net = wan.getNetInfo();
            sb.append(" ip ").append(net.getIp()).append(" mask ").append(net.getMask()).append(" gateway ").append(net.getGateway());
        }
        return sb.toString();
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // There is no null guard here, so the dispatcher must be non-null. The 30000 timeout is
        // longer than the 17000 used by the read commands.
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_CREATE_WAN.ordinal();
        entity.message = OnuCommand.EG_CREATE_WAN.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 30000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // The Boolean from parseResult is unboxed to choose SUCCESS or FAIL.
        return GenericResultParser.<Boolean>parseResult(content) ? (V) Wan.WanResult.SUCCESS : (V) Wan.WanResult.FAIL;
    }
}
