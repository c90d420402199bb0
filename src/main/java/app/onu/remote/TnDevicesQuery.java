/*
 * Builds the shell command that lists attached terminals and turns its reply into a list of
 * TnDevice beans. setListener hands the dispatcher an OnuConfig whose parser is this object, so
 * the reply reaches parse through that config.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.TnDevice;

import java.util.ArrayList;
import java.util.List;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Lists the attached terminals, one "ip mac vendor model url wireless" line each.
 */
class TnDevicesQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "prolinecmd tndevice display";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_TN_DEVICES_DISPLAY.ordinal();
            onuConfig.message = CommandCode.EG_TN_DEVICES_DISPLAY.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        List<TnDevice> list = new ArrayList<>();
        // A null reply is treated as empty text, so the result is an empty list rather than an
        // exception. Lines split on LF or CRLF.
        for (String line : (content == null ? "" : content).split("\r?\n")) {
            String[] p = line.trim().split("\\s+");
            // Headers, blank lines and rows with fewer than six fields are skipped. Extra columns
            // past the sixth are ignored.
            if (p.length < 6) continue;
            TnDevice d = new TnDevice();
            d.ip = p[0];
            d.mac = p[1];
            d.vendor = p[2];
            d.model = p[3];
            d.url = p[4];
            // Only the exact token 1 counts as wireless; 0, yes or any other value gives false.
            d.wireless = "1".equals(p[5]);
            list.add(d);
        }
        return (V) list;
    }
}
