/*
 * Describes the WAN index query. format always returns the same fixed shell line. setListener
 * stores a config for it with the dispatcher, and parse turns the reply into a list of node names.
 * Dispatching only stores the config under the enum ordinal; nothing is sent at that point.
 */
package onu.command.impl;

import java.util.ArrayList;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Lists the WAN node names, one a line.
 */
class GetWanIndexCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getwanindex";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_WAN_INDEX.ordinal();
        entity.message = OnuCommand.EG_GET_WAN_INDEX.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        ArrayList<String> nodes = new ArrayList<>();
        // A null reply is read as empty text, so the result is an empty list rather than an
        // exception. Lines may end in LF or CRLF.
        for (String line : (content == null ? "" : content).split("\r?\n")) {
            line = line.trim();
            // Example: the reply lines "wan0", "  wan1 ", "" and "#" give [wan0, wan1].
            if (!line.isEmpty() && !line.equals("#")) nodes.add(line);
        }
        return (V) nodes;
    }
}
