/*
 * Sets the device serial number through prolinecmd and reports the result through
 * GenericResultParser. format checks and quotes the value, setListener registers this object as
 * the parser, and parse rejects empty output first.
 */
package app.onu.remote;

import android.text.TextUtils;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

class SerialNumCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        params = CmdUtils.argsFrom(1,params);

        String manufacturerSN = (String) params[0];
        // TextUtils.isEmpty treats null and the empty string alike, so both throw a
        // RuntimeException instead of sending a blank serial number.
        if(!TextUtils.isEmpty(manufacturerSN))
            return String.format("prolinecmd serialnum set %s", shellQuote(manufacturerSN));
        else throw new RuntimeException("manufacturerSN set error!");

    }

    @Override
    public void setListener(CommandDispatcher list) {
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_CPE_MANUFACTURERSN.ordinal();
            onuConfig.message = CommandCode.EG_SET_CPE_MANUFACTURERSN.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout   = 17000;
            onuConfig.parser    = this;

            list.dispatch(onuConfig);
        }

    }

    @Override
    public <V> V parse(String content) throws ParseException {

        // Null or empty output throws ParseException at offset 0 without consulting
        // GenericResultParser.
        if(TextUtils.isEmpty(content)){
            throw new ParseException("命令没有返回",0);
        }else{
            return GenericResultParser.parseResult(content);
        }
    }

    private static String shellQuote(Object value) {
        // Each embedded single quote becomes '\'', so a value such as ab'c reaches the shell as
        // one word.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
