/*
 * Sets the device's operating area. format builds the set command from a single AreaCode argument,
 * setListener registers this object as the parser, and parse hands the reply to
 * GenericResultParser.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.AreaCode;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 设置地区
 */
@Deprecated
class OperationFlagSet implements CommandFormatter {
    @Override
    public String format(Object... args) {
        // ONU>prolinecmd operationflag set yunnan|hebei
        AreaCode areaCode = (AreaCode) CmdUtils.getArgs(1, args)[0];
        // Whatever toString returns for the constant is inserted as is. A null argument makes
        // toString throw NullPointerException before any command is built.
        return String.format("prolinecmd operationflag set %s", areaCode.toString());
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.EG_SET_AREA_CODE.ordinal();
            config.message = CommandCode.EG_SET_AREA_CODE.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        return GenericResultParser.parseResult(result);
    }
}
