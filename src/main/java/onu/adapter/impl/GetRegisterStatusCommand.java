/*
 * Asks the device for the X_CT-COM_UserInfo Status and Result values through a shell session and
 * folds the two numbers into a RegisterStep. format enters "sh", runs "cwmp getvalues" and then
 * exits, all in one string. parse finds the lines naming the Status and Result parameters, reads
 * each number from the line after it, and maps the pair to a RegisterResult in a nested switch.
 * getPhase on the returned step groups that result into a RegisterPhase. setListener uses a 51000
 * timeout.
 */
package onu.adapter.impl;

import android.text.TextUtils;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterPhase;
import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterResult;
import com.ralvivan.support.openapi.onu.bean.RegisterStates.RegisterStep;
import com.ralvivan.support.util.Logger;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class GetRegisterStatusCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        StringBuilder sb = new StringBuilder();
        // Each of the three lines ends in "\r\n", so the shell is entered, queried and left within
        // one formatted string.
        sb.append("sh").append("\r\n");
        sb.append("cwmp getvalues InternetGatewayDevice.X_CT-COM_UserInfo").append("\r\n");
        sb.append("exit").append("\r\n");
        return sb.toString();
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal();
            facConfig.message = CommandType.EG_GET_TR069_REGISTER_STATUS_RESULT.toString();
            facConfig.errorCode = 196608;
            facConfig.parser = this;
            facConfig.timeout = 51000;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        // The whole raw reply is logged under tag "mine" before any check, so empty replies are
        // logged too.
        Logger.d("mine", "原始数据:\r\n" + res + "\r\n");
        // Every case of the switch below reassigns this, except status 0 with a camCount outside
        // 0, 1, 2 and 99, which keeps REGISTER_POK.
        RegisterResult roll = RegisterResult.REGISTER_POK;
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] msg = res.split("\r\n");
        // 99 is kept when no line names the parameter, and it is also the fallback given to
        // CmdUtils.valueOrDefault.
        int status = 99;
        int camCount = 99;
        for (int k = 0; k < msg.length; k++) {
            if (!TextUtils.isEmpty(msg[k])) {
                // The number sits on the line after the parameter name, so msg[k + 1] is read.
                // Integer.parseInt throws an unchecked NumberFormatException, not a
                // ParseException, if that text is not numeric.
                if (msg[k].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Status")) {
                    status = Integer.parseInt(CmdUtils.valueOrDefault(msg[k + 1], "99"));
                } else if (msg[k].contains("InternetGatewayDevice.X_CT-COM_UserInfo.Result")) {
                    camCount = Integer.parseInt(CmdUtils.valueOrDefault(msg[k + 1], "99"));
                    // The scan stops at Result, so a Status line that comes after it is never read
                    // and status stays 99.
                    break;
                }
            }
        }
        Logger.d("mine", "下发结果-->" + camCount + ", registerStatus-->" + status);
        // Status 0 with Result 1 gives REGISTER_OK. Status 3 gives REGISTER_NOMATCH_NOLIMITED
        // whatever Result is. Status 7 falls to the default REGISTER_DOWN_BUSINESS_FAIL.
        switch (status) {
            case 0:
                switch (camCount) {
                    case 0:
                        roll = RegisterResult.REGISTER_DOWN_INIT;// 业务未就绪
                        break;
                    case 1:
                        roll = RegisterResult.REGISTER_OK;// 注册成功
                        break;
                    case 2:
                        roll = RegisterResult.REGISTER_DOWN_BUSINESS_FAIL;//下发业务失败
                        break;
                    case 99:
                        roll = RegisterResult.REGISTER_DOWN_BUSINESS_NO;//未下发业务
                        break;
                }
                break;
            case 1:
                roll = RegisterResult.REGISTER_NOACCOUNT_NOLIMITED;// 鉴权失败：账号为空
                break;
            case 2:
                roll = RegisterResult.REGISTER_NOUSER_NOLIMITED;// 鉴权失败：用户名为空
                break;
            case 3:
                roll = RegisterResult.REGISTER_NOMATCH_NOLIMITED;// 鉴权失败：账号不匹配或不正确
                break;
            case 4:
                roll = RegisterResult.REGISTER_DOWN_TIMEOUT;// 业务超时失败
                break;
            case 5:
                roll = RegisterResult.REGISTER_REGISTED;
                break;
            case 99:
                // With no Status line, Result alone decides, using the same mapping as status 0.
                // An unlisted Result leaves REGISTER_NOAUTH_NORESULT.
                roll = RegisterResult.REGISTER_NOAUTH_NORESULT;// 未开始鉴权，未开始下发
                switch (camCount) {
                    case 0:
                        roll = RegisterResult.REGISTER_DOWN_INIT;// 业务未就绪
                        break;
                    case 1:
                        roll = RegisterResult.REGISTER_OK;// 注册成功
                        break;
                    case 2:
                        roll = RegisterResult.REGISTER_DOWN_BUSINESS_FAIL;//下发业务失败
                        break;
                    case 99:
                        roll = RegisterResult.REGISTER_DOWN_BUSINESS_NO;//未下发业务
                        break;
                }
                break;
            default:
                roll = RegisterResult.REGISTER_DOWN_BUSINESS_FAIL;//下发业务失败
                break;
        }
        // The anonymous RegisterStep supplies getPhase, which switches on the step's state field
        // to group results into phases.
        return (V) new RegisterStep(roll) {

            @Override
            public RegisterPhase getPhase() {
                // For example REGISTER_REGISTED maps to REGISTER_ACS, REGISTER_DOWN_TIMEOUT to
                // DOWN_BUSINESS, and only REGISTER_OK to SUCCESS.
                switch (this.state) {
                    case REGISTER_POK:
                        return RegisterPhase.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_OK:
                    case REGISTER_OLT_TIMEOUT:
                        return RegisterPhase.REGISTER_OLT;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return RegisterPhase.DOWN_MANAGER_CHANNEL;
                    case REGISTER_NOACCOUNT_NOLIMITED:// 鉴权失败：账号为空
                    case REGISTER_NOMATCH_NOLIMITED:// 鉴权失败：账号不匹配或不正确
                    case REGISTER_NOUSER_NOLIMITED:// 鉴权失败：用户名为空
                    case REGISTER_REGISTED:
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:// 鉴权失败：账号为空
                    case REGISTER_NOMATCH_LIMITED:// 鉴权失败：账号不匹配或不正确
                    case REGISTER_NOUSER_LIMITED:// 鉴权失败：用户名为空
                    case REGISTER_TIMEOUT:// 注册回复包超时
                        return RegisterPhase.REGISTER_ACS;
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_TIMEOUT:// 业务超时失败
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_INIT:// 业务未初始化
                    case REGISTER_OK_DOWN_BUSINESS:
                        return RegisterPhase.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return RegisterPhase.SUCCESS;//tr069 注册成功
                }
                // A state named in no case returns null, so callers of getPhase have to handle a
                // null phase.
                return null;
            }
        };
    }
}
