/*
 * Deletes one WAN with "prolinecmd wandelete" and reports the outcome as a Wan.WanResult. format
 * needs a single Wan argument and uses only its index; GenericResultParser.parseResult judges the
 * reply.
 */
package app.onu.remote;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Deletes the WAN with the wan's index.
 */
class DeleteWanCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        Wan wan = (Wan) CmdUtils.requireArgs(1, params)[0];
        return String.format("prolinecmd wandelete ifindex %s", wan.getIndex());
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_DEL_WAN_INSTANCE.ordinal();
            onuConfig.message = CommandCode.EG_DEL_WAN_INSTANCE.toString();
            onuConfig.errorCode = 0x00030000;
            // The WAN commands use 30000 here, above the 17000 used by the queries and simple
            // setters.
            onuConfig.timeout = 30000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Boolean ok = GenericResultParser.parseResult(content);
        // Example: a reply "wandelete error" contains "error", so FAIL; an empty or null reply
        // counts as SUCCESS.
        return ok ? (V) Wan.WanResult.SUCCESS : (V) Wan.WanResult.FAIL;
    }
}
