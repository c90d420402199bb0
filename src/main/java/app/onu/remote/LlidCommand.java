/*
 * Registers an LLID query with the dispatcher. format sends only a carriage return, and parse
 * yields the string "6" without reading the device output.
 */
package app.onu.remote;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

class LlidCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "\r";
    }

    @Override
    public void setListener(CommandDispatcher list) {

        // A null dispatcher makes setListener do nothing; otherwise this object becomes the parser
        // for the result.
        if(null!=list){
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_LLID.ordinal();
            onuConfig.message = CommandCode.EG_GET_LLID.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout   = 17000;
            onuConfig.parser    = this;

            list.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) {
        return (V)"6";
    }
}
