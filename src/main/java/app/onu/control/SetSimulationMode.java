/*
 * Translates a WanServiceType into a testmode command, registers it with a 17-second timeout, and
 * reads the reply with ParseUtils.parseSetResult.
 */
package app.onu.control;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;
import core.device.unit.module.onu.util.CmdUtils;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import java.text.ParseException;

class SetSimulationMode implements CommandFormatter {

    private final static String LOG_TAG = "j1";

    @Override
    public String format(Object... objects) {
        // 类型装换
        OnuEnums.WanServiceType schemeType;

        // One argument is expected and cast to WanServiceType; a null value makes the switch below
        // throw NullPointerException.
        Object[] vals = CmdUtils.checkArgs(1, objects);
        schemeType = (OnuEnums.WanServiceType) vals[0x0];

        // Only IPTV selects "testmode 1"; NONE, INTERNET and UNKNOWN all select "testmode 0".
        switch (schemeType) {
            case NONE:
                return "testmode 0";
            case IPTV:
                return "testmode 1";
            case INTERNET:
                return "testmode 0";
            case UNKNOWN:
                return "testmode 0";
            // Constants not listed above reach this branch and raise RuntimeException, so any
            // added WanServiceType needs its own case here.
            default:
                throw new RuntimeException();
        }
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig onuConfig = new CommandConfig();
            onuConfig.resultCode = CommandType.EG_SET_SIMULATION_MODE.ordinal();
            onuConfig.message = CommandType.EG_SET_SIMULATION_MODE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            commandDispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String val) throws ParseException {
        return ParseUtils.parseSetResult(val);
    }

}
