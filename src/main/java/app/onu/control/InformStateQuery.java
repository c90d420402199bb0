/*
 * Reads the inform-state parameter through an mdm getpv command and classifies the reply into an
 * InformState. setListener registers this object as parser without a timeout. parse scans trimmed
 * lines for fixed markers in a set order, stops at the first line containing one, and falls back
 * to NO_REPORT_GATEWAY_IS_BOOTING when none appears.
 */
package app.onu.control;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Tr069Status.InformState;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;

import java.text.ParseException;

class InformStateQuery implements CommandFormatter {

    @Override
    public String format(Object... objects) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.InformState";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig onuConfig = new CommandConfig();
            onuConfig.resultCode = CommandType.EG_GET_TR069_STATUS_INFORM.ordinal();
            onuConfig.message = CommandType.EG_GET_TR069_STATUS_INFORM.toString();
            onuConfig.errorCode = 196608;
            onuConfig.parser = this;
            commandDispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String val) throws ParseException {
        // Only null or empty output raises ParseException; any non-empty output yields some state.
        if (TextUtils.isEmpty(val)) throw new ParseException("命令没有返回", 0);
        String[] states_s = val.split("\r\n");
        // Fallback for output with no recognised marker.
        InformState state = InformState.NO_REPORT_GATEWAY_IS_BOOTING;
        for (String value : states_s) {
            value = value.trim();
            // Markers are tested in this order within a line, so a line holding both "Auth_Fail"
            // and "Inform_Success" maps to REPORTED_AUTH_FAIL; across lines, the earliest line
            // with any marker wins even if a later line holds one tested earlier.
            if (!TextUtils.isEmpty(value)) {
                if (value.contains("Invalid_WANConn")) {// 路由器无wan口连接
                    state = InformState.NO_REPORT_NO_REMOTE_WAN_CONN;
                    break;
                } else if (value.contains("WANConn_Down")) {// 广域网连接未上线
                    state = InformState.NO_REPORT_REMOTE_WAN_IS_INVALID;
                    break;
                } else if (value.contains("Invalid_Config")) {// ACS服务器地址不正确
                    state = InformState.NO_REPORT_INVALID_ACS_CONFIG;
                    break;
                } else if (value.contains("Resolve_Fail")) {// ACS地址解析失败
                    state = InformState.NO_REPORT_ACS_RESOLVE_FAIL;
                    break;
                } else if (value.contains("DNS_NULL")) {// wan 口DNS为空
                    state = InformState.NO_REPORT_WAN_DNS_IS_NULL;
                    break;
                } else if (value.contains("Auth_Fail")) {// 认证失败
                    state = InformState.REPORTED_AUTH_FAIL;
                    break;
                } else if (value.contains("No_Response")) {// ACS无响应
                    state = InformState.REPORTED_NO_RESPONSE;
                    break;
                } else if (value.contains("SESSION_INT")) {// session遇到中断
                    state = InformState.SESSION_INTERRUPT;
                    break;
                } else if (value.contains("Inform_Success")) {// Inform成功
                    state = InformState.REPORTED_SUCCESS;
                    break;
                }
            }
        }
        return (V) state;
    }

}
