/*
 * Builds the query for one WAN node and maps its Key=Value reply onto a Wan bean. format takes the
 * node as its first argument, and setListener stores the config with the dispatcher. parse fills
 * the bean from the field map GenericResultParser extracts.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads one WAN node as Key=Value lines; null when the node has none.
 */
class GetWanInstanceCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // At least one argument is required. Only the first is used, formatted with %s, so extra
        // arguments are ignored.
        return String.format("sendcmd 71 pondbg getwaninstance %s", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_WAN_INSTANCE.ordinal();
        entity.message = OnuCommand.EG_GET_WAN_INSTANCE.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        // Service is the only required key; a reply without it yields null, not an empty Wan.
        if (!f.containsKey("Service")) return null;
        Wan wan = new Wan();
        // IfName and Index are set even when absent, which leaves them null.
        wan.setInterfaceName(f.get("IfName"));
        wan.setIndex(f.get("Index"));
        // valueOf needs the exact constant name, so an unknown Service, Mode or VlanMode throws
        // IllegalArgumentException rather than ParseException. A non-numeric VlanId likewise
        // throws NumberFormatException.
        wan.setServiceModel(Wan.ServiceModel.valueOf(f.get("Service")));
        if (f.containsKey("Mode")) wan.setNetModel(Wan.NetModel.valueOf(f.get("Mode")));
        if (f.containsKey("VlanMode")) wan.setVlanModel(Wan.VlanModel.valueOf(f.get("VlanMode")));
        if (f.containsKey("VlanId")) wan.setVlanID(Integer.parseInt(f.get("VlanId")));
        if (f.containsKey("Username")) wan.getPppoe().setUser(f.get("Username"));
        return (V) wan;
    }
}
