/*
 * Asks the device to start ACS registration. format returns a fixed command line that takes no
 * arguments, setListener hands the dispatcher an OnuConfig naming this object as the reply parser,
 * and parse passes the reply on to GenericResultParser.
 */
package app.onu.remote;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * 发起ACS注册
 */
class AcsRegisterSet implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "prolinecmd acsreg";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            // The result code is the enum's ordinal, so reordering the CommandCode constants
            // changes the value sent here.
            config.resultCode = CommandCode.EG_SET_ACS_REGISTE.ordinal();
            config.message = CommandCode.EG_SET_ACS_REGISTE.toString();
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
