/*
 * Reads the TR-069 Inform state parameter and maps the reply to an InformState. parse walks the
 * trimmed lines in order and tests nine substrings in a fixed order inside each line, returning on
 * the first match. A non-empty reply with no match yields NO_REPORT_GATEWAY_IS_BOOTING, and an
 * empty reply throws. setListener registers this object as parser with the dispatcher and sets no
 * timeout.
 */
package onu.adapter.impl;

import android.text.TextUtils;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import com.ralvivan.support.openapi.onu.bean.Tr069Status.InformState;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class GetInformStateCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_GET_TR069_STATUS_INFORM.ordinal();
            facConfig.message = CommandType.EG_GET_TR069_STATUS_INFORM.toString();
            facConfig.errorCode = 196608;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] msg = res.split("\r\n");
        // This default is kept only when no marker appears anywhere in the reply.
        InformState state = InformState.NO_REPORT_GATEWAY_IS_BOOTING;

        for (String info : msg) {
            info = info.trim();
            if (!TextUtils.isEmpty(info)) {
                // Matching is by substring, so the first test that hits in a line wins and earlier
                // lines beat later ones. A new state's test has to go where an earlier substring
                // cannot shadow it.
                if (info.contains("Invalid_WANConn")) {
                    return (V) InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                } else if (info.contains("WANConn_Down")) {
                    return (V) InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                } else if (info.contains("Invalid_Config")) {
                    return (V) InformState.NO_REPORT_INVALID_ACS_CONFIG;
                } else if (info.contains("Resolve_Fail")) {
                    return (V) InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                } else if (info.contains("DNS_NULL")) {
                    return (V) InformState.NO_REPORT_WAN_DNS_IS_NULL;
                } else if (info.contains("Auth_Fail")) {
                    return (V) InformState.REPORTED_AUTH_FAIL;
                } else if (info.contains("No_Response")) {
                    return (V) InformState.REPORTED_NO_RESPONSE;
                } else if (info.contains("SESSION_INT")) {
                    return (V) InformState.SESSION_INTERRUPT;
                } else if (info.contains("Inform_Success")) {
                    // Success is tested last, so a line that also holds an error marker reports
                    // the error.
                    return (V) InformState.REPORTED_SUCCESS;
                }
            }
        }
        return (V) state;
    }
}
