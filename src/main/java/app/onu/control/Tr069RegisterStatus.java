/*
 * Queries the X_CT-COM_UserInfo subtree through a cwmp getvalues command wrapped in sh and exit,
 * and reduces the reply to a RegisterStep. parse pulls two integers, the Status value and the
 * Result value, each from the line after its parameter name, then combines them into a
 * RegisterResult. The returned RegisterStep is an anonymous subclass whose getPhase groups that
 * result into a RegisterPhase. setListener registers this object as parser with a 51-second
 * timeout.
 */
package app.onu.control;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterPhase;
import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterResult;
import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterStep;
import com.ralvivan.support.util.Logger;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;
import core.device.unit.module.onu.util.CmdUtils;

import java.text.ParseException;

class Tr069RegisterStatus implements CommandFormatter {

    @Override
    public String format(Object... objects) {
        // Three CRLF-separated lines enter a shell, run cwmp getvalues and leave the shell, so the
        // reply holds whatever all three print.
        String cmd = "sh\r\ncwmp getvalues InternetGatewayDevice.X_CT-COM_UserInfo\r\nexit\r\n";
        return cmd;
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig onuConfig = new CommandConfig();
            onuConfig.resultCode = CommandType.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal();
            onuConfig.message = CommandType.EG_GET_TR069_REGISTER_STATUS_RESULT.toString();
            onuConfig.errorCode = 196608;
            onuConfig.parser = this;
            onuConfig.timeout = 51000;
            commandDispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String val) throws ParseException {
        Logger.info("mine", "原始数据:\r\n" + val + "\r\n");
        // 关于注册错误处理的问题
        RegisterResult result = RegisterResult.REGISTER_POK;

        if (TextUtils.isEmpty(val)) throw new ParseException("命令没有返回", 0);
        // 结果描述
        int DownloadStatusMode1 = 99;
        // 注册状态
        int DownloadStatusMode2 = 99;
        String[] results = val.split("\r\n");
        for (int i = 0; i < results.length; i++) {
            if (!TextUtils.isEmpty(results[i])) {
                // Each value comes from the line after the parameter name and must be an integer
                // for parseInt. Status uses continue but Result uses break, so Status is read only
                // if it appears before Result; otherwise it stays 99.
                if (results[i].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Status")) {
                    DownloadStatusMode2 = Integer.parseInt(CmdUtils.valueOrDefault(results[i + 1], "99"));
                    continue;
                }
                if (results[i].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Result")) {
                    DownloadStatusMode1 = Integer.parseInt(CmdUtils.valueOrDefault(results[i + 1], "99"));
                    break;
                }
            }
        }

        Logger.info("mine", "下发结果-->" + DownloadStatusMode1 + ", registerStatus-->" + DownloadStatusMode2);

        // Status 0 defers to Result: 0 gives REGISTER_DOWN_INIT, 1 gives REGISTER_OK, 2 gives
        // REGISTER_DOWN_BUSINESS_FAIL and 99 gives REGISTER_DOWN_BUSINESS_NO, so Status 0 with
        // Result 1 is REGISTER_OK.
        if (DownloadStatusMode2 == 0) {
            if (DownloadStatusMode1 == 0) {
                result = RegisterResult.REGISTER_DOWN_INIT;
            } else if (DownloadStatusMode1 == 1) {
                result = RegisterResult.REGISTER_OK;
            } else if (DownloadStatusMode1 == 2) {
                result = RegisterResult.REGISTER_DOWN_BUSINESS_FAIL;
            } else if (DownloadStatusMode1 == 99) {
                result = RegisterResult.REGISTER_DOWN_BUSINESS_NO;
            }
        } else if (DownloadStatusMode2 == 1) {
            result = RegisterResult.REGISTER_NOACCOUNT_NOLIMITED;
        } else if (DownloadStatusMode2 == 2) {
            result = RegisterResult.REGISTER_NOUSER_NOLIMITED;
        } else if (DownloadStatusMode2 == 3) {
            result = RegisterResult.REGISTER_NOMATCH_NOLIMITED;
        } else if (DownloadStatusMode2 == 4) {
            result = RegisterResult.REGISTER_DOWN_TIMEOUT;
        } else if (DownloadStatusMode2 == 5) {
            result = RegisterResult.REGISTER_REGISTED;
        } else if (DownloadStatusMode2 == 99) {
            // A missing Status starts at REGISTER_NOAUTH_NORESULT and is overridden by the same
            // Result mapping as Status 0; Status 99 with Result 5 stays REGISTER_NOAUTH_NORESULT.
            result = RegisterResult.REGISTER_NOAUTH_NORESULT;
            if (DownloadStatusMode1 == 0) {
                result = RegisterResult.REGISTER_DOWN_INIT;
            } else if (DownloadStatusMode1 == 1) {
                result = RegisterResult.REGISTER_OK;
            } else if (DownloadStatusMode1 == 2) {
                result = RegisterResult.REGISTER_DOWN_BUSINESS_FAIL;
            } else if (DownloadStatusMode1 == 99) {
                result = RegisterResult.REGISTER_DOWN_BUSINESS_NO;
            }
        } else {
            // Any other Status, such as 6 or -1, gives REGISTER_DOWN_BUSINESS_FAIL.
            result = RegisterResult.REGISTER_DOWN_BUSINESS_FAIL;
        }

        // getPhase switches on state, a member of RegisterStep; REGISTER_OK alone maps to SUCCESS,
        // REGISTER_POK to START, and any RegisterResult constant without a case here yields a null
        // phase.
        RegisterStep registerStep2 = new RegisterStep(result) {

            @Override
            public RegisterPhase getPhase() {
                switch (state) {
                    case REGISTER_POK:
                        return RegisterPhase.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_OK:
                        return RegisterPhase.REGISTER_OLT;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return RegisterPhase.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return RegisterPhase.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return RegisterPhase.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return RegisterPhase.SUCCESS;
                    default:
                        return null;
                }
            }
        };
        return (V) registerStep2;
    }

}
