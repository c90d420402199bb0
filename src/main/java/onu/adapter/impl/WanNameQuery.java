/*
 * Turns the "ctwan names" reply into Wan beans that carry only an interface name and a connection
 * name, one per usable line, in reply order.
 */
package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.ArrayList;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Lists the WAN connection names, one "ifname name" line each.
 */
class WanNameQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "ctwan names";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_GET_WAN_NAME.ordinal();
            config.message = CommandType.EG_GET_WAN_NAME.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        ArrayList<Wan> names = new ArrayList<>();
        // Null content yields an empty list, because the empty string gives a single blank line,
        // which is then skipped.
        for (String line : (content == null ? "" : content).split("\r?\n")) {
            // The limit of 2 splits only at the first run of whitespace, so "nas0 my wan" gives
            // interface "nas0" and name "my wan". A blank or one-word line gives fewer than two
            // parts.
            String[] p = line.trim().split("\\s+", 2);
            // Only a first token of exactly "#" is skipped; a line such as "#x y" is still read as
            // a WAN.
            if (p.length < 2 || p[0].equals("#")) continue;
            Wan wan = new Wan();
            wan.setInterfaceName(p[0]);
            wan.setName(p[1]);
            names.add(wan);
        }
        return (V) names;
    }
}
