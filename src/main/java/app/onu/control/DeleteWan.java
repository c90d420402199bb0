/*
 * Formats a ctwan delete command for one Wan's interface name, registers it with a 30-second
 * timeout, and maps the reply to a WanResult by way of ParseUtils.parseIsSuccess.
 */
package app.onu.control;

import com.ralvivan.support.openapi.onu.bean.Wan;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;
import core.device.unit.module.onu.util.CmdUtils;

import java.text.ParseException;

class DeleteWan implements CommandFormatter {

    private static final String LOG_TAG = "j";

    @Override
    public String format(Object... objects) {
        // 类型装换
        Wan wan;

        // Exactly one argument, a Wan, is expected; a null Wan is rejected with
        // IllegalStateException before any command text is built.
        Object[] vals = CmdUtils.checkArgs(1, objects);
        wan = (Wan) vals[0];
        if (wan == null) throw new IllegalStateException();
        return String.format("ctwan delete %s", new Object[]{wan.getInterfaceName()});
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig onuConfig = new CommandConfig();
            onuConfig.resultCode = CommandType.EG_DEL_WAN.ordinal();
            onuConfig.message = CommandType.EG_DEL_WAN.toString();
            onuConfig.errorCode = 196608;
            // Deletion is given 30000 ms, longer than the 17000 ms used by the set commands in
            // this package.
            onuConfig.timeout = 30000;
            onuConfig.parser = this;
            commandDispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String val) throws ParseException {
        // Unboxing to boolean means parseIsSuccess must return a non-null Boolean here; true gives
        // SUCCESS, false gives FAIL.
        boolean isSuc = (Boolean) ParseUtils.parseIsSuccess(val);
        if (isSuc) {
            return (V) Wan.WanResult.SUCCESS;
        } else {
            return (V) Wan.WanResult.FAIL;
        }
    }


}
