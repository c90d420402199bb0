/*
 * Queries the ONU's LOID authentication state and maps it to an AuthResult status. The show
 * command and part of the mapping depend on the PON mode held by the OnuState singleton, so that
 * mode should be set before format() or parse() runs. parse() reads AuthStatus first and lets a
 * later ErrorCode line refine a status of 2.
 */
package app.onu.itms.wan;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AuthResult;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;
import com.ralvivan.support.util.Logger;

import onu.command2.CommandFormatter;
import app.onu.remote.CommandCode;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import app.onu.state.OnuState;

import java.text.ParseException;

/**
 * 获取onu注册鉴权状态,包含鉴权结果和错误信息
 */
public class LoidAuthStatusCommand implements CommandFormatter {
 /**
  * The log tag is the fully qualified class name.
  */
 private final  String tag = LoidAuthStatusCommand.class.getName().toString();
    @Override
    public String format(Object... args) {
        final String ponType;
        // Every mode other than EPON selects the GPON node.
        if (OnuState.getInstance().getMode() == OnuEnums.PonType.EPON) {
            ponType = "EPON";
        } else {
            ponType = "GPON";
        }
        Logger.log(this.tag,String.format("tcapi show %s_LOIDAuth", ponType));
        // The same text is logged and returned; in EPON mode it is "tcapi show EPON_LOIDAuth".
        return String.format("tcapi show %s_LOIDAuth", ponType);
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig onuConfig = new OnuConfig();
            onuConfig.resultCode = CommandCode.EG_GET_XPON_LOID_AUTH_STATUS.ordinal();
            onuConfig.message = CommandCode.EG_GET_XPON_LOID_AUTH_STATUS.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            dispatcher.register(onuConfig);
        }
    }

    @Override
    public <V> V parse(String data) throws ParseException {
        AuthResult authResult = new AuthResult();
        if (TextUtils.isEmpty(data)) {
            throw new ParseException("命令没有返回", 0);
        }
        String records[] = data.split("\r\n");
        // String.split drops trailing empty strings, so a reply made only of CRLF pairs splits
        // into an empty array. Such a reply yields an AuthResult with its default status.
        if (records.length > 0) {
            String authStatusValue = "";
            for (String record : records) {
                // The digit tests run in order from 0 to 4 and use contains, so the first digit
                // found anywhere in the value decides the status. A value containing none of these
                // digits leaves the status unchanged.
                if (record.contains("AuthStatus")) {
                    authStatusValue = CmdUtils.valueAfter(record, "=");
                    if (authStatusValue.contains("0")) {
                        authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_INIT);
                    } else if (authStatusValue.contains("1")) {//鉴权成功
                        authResult.setStatus(AuthResult.AuthStatus.SUCCESS);
                    } else if (authStatusValue.contains("2")) {
                        //鉴权错误,具体错误在errorCode
                        if (OnuState.getInstance().getMode() == OnuEnums.PonType.EPON) {
                            authResult.setStatus(AuthResult.AuthStatus.FAIL);
                        } else {
                            authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                        }
                    } else if (authStatusValue.contains("3")) {
                        authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                    } else if (authStatusValue.contains("4")) {
                        //LOID冲突
                        authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                    }
                } else if (record.contains("ErrorCode")) {
                    String errorCodeValue = CmdUtils.valueAfter(record, "=");
                    // An ErrorCode line only counts after an AuthStatus line containing 2 has been
                    // seen. If ErrorCode comes first, authStatusValue is still empty and the line
                    // is skipped. For example, AuthStatus=2 followed by ErrorCode=2 gives
                    // FAIL_AUTH_PASSWORD_ERROR.
                    if (!authStatusValue.contains("2")) {
                        continue;
                    }
                    if (errorCodeValue.contains("1")) { // STATUS_LOID_NONEXISTENT
                        authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
                    } else if (errorCodeValue.contains("2")) { //STATUS_PASSWORD_ERROR
                        authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
                    } else if (errorCodeValue.contains("3")) { // STATUS_LOID_CONFLICT
                        authResult.setStatus(AuthResult.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
                    }
                }
            }
        }
        return (V) authResult;
    }
}
