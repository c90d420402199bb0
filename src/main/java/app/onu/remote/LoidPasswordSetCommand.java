/*
 * Writes the LOID password into EPON_LOIDAuth or GPON_LOIDAuth. The node is chosen from the PON
 * mode held in the shared OnuState singleton at the moment format runs. LoidSetCommand makes the
 * same choice for the LOID itself.
 */
package app.onu.remote;

import app.onu.state.OnuState;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Writes the LOID password of the current PON mode.
 */
class LoidPasswordSetCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        // Only EPON selects the EPON node; any other mode, null included, gives GPON_LOIDAuth.
        return String.format("tcapi set %s_LOIDAuth Password %s", OnuState.getInstance().getMode() == OnuEnums.PonType.EPON ? "EPON" : "GPON", CmdUtils.requireArgs(1, params)[0]);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            final OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal();
            onuConfig.message = CommandCode.EG_SET_XPON_LOID_AUTH_INFO_PWD.toString();
            onuConfig.errorCode = 0x00030000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        return GenericResultParser.parseResult(content);
    }
}
