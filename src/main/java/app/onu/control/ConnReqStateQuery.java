/*
 * Builds the mdm getpv command that reads the connection-request state parameter, registers this
 * object with a dispatcher as that command's parser, and turns the returned text into a
 * ConnectionRequestState. setListener hands the dispatcher an OnuConfig whose parser field points
 * back at this object, so parse receives the device output for the command text from format.
 */
package app.onu.control;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Tr069Status.ConnectionRequestState;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;

import java.text.ParseException;

class ConnReqStateQuery implements CommandFormatter {

    @Override
    public String format(Object... objects) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState";
    }

    /**
     * Nothing is dispatched when the dispatcher is null, and no timeout is set on this config.
     */
    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig onuConfig = new CommandConfig();
            onuConfig.resultCode = CommandType.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal();
            onuConfig.message = CommandType.EG_GET_TR069_STATUS_CONNREQSTATE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.parser = this;
            commandDispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String val) throws ParseException {
        // Null or empty output raises ParseException instead of yielding a default state.
        if (TextUtils.isEmpty(val)) throw new ParseException("命令没有返回", 0);
        String[] states_s = val.split("\r\n");

        // Fallback when no line carries a known marker, so output with no recognised marker
        // returns NO_REMOTE_REQ.
        ConnectionRequestState state = ConnectionRequestState.NO_REMOTE_REQ;
        for (String value : states_s) {
            value = value.trim();
            // Markers are matched by substring, and the first line holding any of them ends the
            // scan, so a later line never overrides an earlier match.
            if (!TextUtils.isEmpty(value)) {
                if (value.contains("CONN_REQ_SUCCESS")) {// 连接请求成功
                    state = ConnectionRequestState.CONN_REQ_SUCCESS;
                    break;
                } else if (value.contains("CONN_REQ_FAIL")) {// 连接请求失败
                    state = ConnectionRequestState.CONN_REQ_FAIL;
                    break;
                } else if (value.contains("SESSION_INT")) {// 会话中断
                    state = ConnectionRequestState.SESSION_INT;
                    break;
                }
            }
        }
        return (V) state;
    }

}
