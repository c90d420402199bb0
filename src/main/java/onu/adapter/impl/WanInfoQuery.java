/*
 * Turns the multi-line "ctwan show" reply into a list of Wan beans, one per header line, kept in
 * reply order. setListener only queues the command config with this object as parser. parse later
 * walks the raw text line by line and keeps the bean started by the most recent "WAN " header as
 * the target for each following Key=Value line.
 */
package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Lists the WANs: a "WAN <ifname>" line starts one, Key=Value lines fill it.
 */
class WanInfoQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "ctwan show";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        // With a null dispatcher nothing is queued. 0x00030000 is the same value as the 0x30000
        // written in the command classes.
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_GET_WAN_INFO.ordinal();
            config.message = CommandType.EG_GET_WAN_INFO.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        ArrayList<Wan> wans = new ArrayList<>();
        Wan wan = null;
        // Null content becomes the empty string, which yields one blank line and so an empty list.
        // "\r?\n" accepts both LF and CRLF endings.
        for (String line : (content == null ? "" : content).split("\r?\n")) {
            line = line.trim();
            // The header check runs after trim and needs the space, so a bare "WAN" line is not a
            // header. For "WAN nas0", "Index=1", "VlanId=100" the result is one Wan with interface
            // "nas0", index "1" and VLAN 100.
            if (line.startsWith("WAN ")) {
                wan = new Wan();
                wan.setInterfaceName(line.substring(4).trim());
                wans.add(wan);
                continue;
            }
            // The split is at the first '=', so later '=' signs stay in the value. Lines without
            // '=' and pairs seen before any header are dropped, unknown keys fall through the
            // switch, and a repeated key overwrites the earlier value.
            int i = line.indexOf('=');
            if (wan == null || i < 0) continue;
            String key = line.substring(0, i).trim();
            String value = line.substring(i + 1).trim();
            switch (key) {
                case "Index":
                    wan.setIndex(value);
                    break;
                case "Service":
                    // Enum.valueOf needs the exact constant name and throws
                    // IllegalArgumentException for any other text, which ends the whole parse
                    // rather than skipping the line.
                    wan.setServiceModel(Wan.ServiceModel.valueOf(value));
                    break;
                case "Mode":
                    wan.setNetModel(Wan.NetModel.valueOf(value));
                    break;
                case "VlanMode":
                    wan.setVlanModel(Wan.VlanModel.valueOf(value));
                    break;
                case "VlanId":
                    // Non-numeric VlanId text throws NumberFormatException, not ParseException.
                    wan.setVlanID(Integer.parseInt(value));
                    break;
                case "Username":
                    wan.getPppoe().setUser(value);
                    break;
                case "Password":
                    wan.getPppoe().setPassword(value);
                    break;
                case "ConnectionStatus":
                    // The WAN's current state is passed to CmdUtils.named as the fallback
                    // argument.
                    wan.setWanState(CmdUtils.named(Wan.WanState.values(), value, wan.getWanState()));
                    break;
            }
        }
        return (V) wans;
    }
}
