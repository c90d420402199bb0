/*
 * Reads the device's base MAC address. format yields a fixed show command, setListener registers
 * an OnuConfig with this object as its parser, and parse turns the reply into a MAC value through
 * CmdUtils.parseMac.
 */
package app.onu.remote;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 获取Base mac地址
 */
class BaseMacQuery implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "prolinecmd macshow";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        // With a null dispatcher nothing is registered and no error is raised.
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.E_GET_BASE_MAC.ordinal();
            config.message = CommandCode.E_GET_BASE_MAC.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) {
        // Because the cast is unchecked, the caller's V must match what parseMac returns, or a
        // ClassCastException appears at the caller's assignment.
        return (V) CmdUtils.parseMac(result);
    }
}
