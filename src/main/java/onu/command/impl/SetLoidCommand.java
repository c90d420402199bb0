/*
 * Builds the device command that writes a LOID and registers it. format turns the single argument
 * into the command text, setListener hands the dispatcher an OnuConfig describing this command
 * with itself as parser, and parse turns the reply into a result through GenericResultParser.
 */
package onu.command.impl;

import android.text.TextUtils;

import java.text.ParseException;

import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class SetLoidCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        String loid = (String) CmdUtils.getArgs(1, params)[0];
        if (TextUtils.isEmpty(loid))
            throw new RuntimeException("没有找到设置的loid参数值");

        // A LOID "L1" yields "sendcmd 71 pondbg setloid L1"; an empty or null LOID throws before
        // this.
        return String.format("sendcmd 71 pondbg setloid %s", loid);
    }


    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();

        entity.resultCode = OnuCommand.EG_SET_LOID.ordinal();
        entity.message = OnuCommand.EG_SET_LOID.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;

        dispatcher.dispatch(entity);
    }


    @Override
    public <V> V parse(String data) throws ParseException {
        return GenericResultParser.parseResult(data);
    }
}
