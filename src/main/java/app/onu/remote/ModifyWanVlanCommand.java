/*
 * Builds the ONU shell command that changes one WAN's VLAN mode and id, hands it to a dispatcher,
 * and turns the reply into a WanResult. format reads the index, VLAN model and VLAN id from the
 * single Wan argument. setListener dispatches an OnuConfig whose parser is this object, so the
 * reply comes back through parse.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Changes a WAN's VLAN.
 */
class ModifyWanVlanCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        Wan wan = (Wan) CmdUtils.requireArgs(1, params)[0];
        return String.format("prolinecmd wanchange ifindex %s vlanmode %s vlanid %d", wan.getIndex(), wan.getVlanModel(), wan.getVlanID());
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            // resultCode is the enum ordinal, so inserting or reordering CommandCode constants
            // changes the number used here.
            onuConfig.resultCode = CommandCode.EG_MODIFY_VLAN_WAN.ordinal();
            onuConfig.message = CommandCode.EG_MODIFY_VLAN_WAN.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 30000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        // A true result gives SUCCESS and false gives FAIL; a null Boolean would throw
        // NullPointerException when unboxed.
        return GenericResultParser.<Boolean>parseResult(content) ? (V) Wan.WanResult.SUCCESS : (V) Wan.WanResult.FAIL;
    }
}
