/*
 * Changes the PPPoE user name and password of the WAN with the given index and reports SUCCESS or
 * FAIL. format() needs one Wan argument that has a PPPoE part, and parse() maps the Boolean from
 * GenericResultParser to Wan.WanResult.
 */
package app.onu.itms.wan;

import app.onu.remote.GenericResultParser;
import com.ralvivan.support.openapi.onu.bean.Wan;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

import java.text.ParseException;

class ModifyWanPppoeCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        Wan wan = (Wan) CmdUtils.requireArgs(1, args)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }

        // The index is inserted as is, while both credentials are single-quoted. For example,
        // index 2, user u1 and password p'w give "prolinecmd wanchange ifindex 2 username 'u1'
        // password 'p'\''w'".
        return String.format("prolinecmd wanchange ifindex %s username %s password %s",
                wan.getIndex(),
                shellQuoted(wan.getPppoe().getUser()),
                shellQuoted(wan.getPppoe().getPassword()));
    }

    /**
     * Uses the same quoting as the other commands here: each value becomes one single-quoted shell
     * word with embedded quotes closed and escaped, and CR or LF throws IllegalArgumentException.
     */
    private static String shellQuoted(String value) {
        String text = String.valueOf(value);
        if (text.indexOf('\r') >= 0 || text.indexOf('\n') >= 0) {
            throw new IllegalArgumentException("line break in value");
        }
        return "'" + text.replace("'", "'\\''") + "'";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_MODI_WAN_PPPOE.ordinal();
            onuConfig.message = CommandCode.EG_MODI_WAN_PPPOE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        return (V) (((Boolean) GenericResultParser.parseResult(data)) ?
                Wan.WanResult.SUCCESS
                :
                Wan.WanResult.FAIL);
    }
} /*wan信息修改*/
