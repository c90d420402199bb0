/*
 * Queries the TR-069 WAN information and turns its ConnectionError line into a registration step.
 * parse delegates to the public static parseRegisterProgress, which folds the reply's lines into
 * one RegisterResult. step then wraps that result in a RegisterStep whose getPhase groups results
 * into phases. This parser only ever produces REGISTER_POK or one of the three channel results,
 * while step maps many more.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.RegisterStates;
import com.ralvivan.support.util.Logger;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 获取注册进度
 */
class TR069RegisterProgressQuery implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "prolinecmd tr069waninfo display";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            // resultCode comes from the CommandCode ordinal, so its value follows the enum's
            // declaration order.
            config.resultCode = CommandCode.EG_GET_TR069ACS_REGISTER_CONN.ordinal();
            config.message = CommandCode.EG_GET_TR069ACS_REGISTER_CONN.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) {
        return parseRegisterProgress(result);
    }

    public static <V> V parseRegisterProgress(String result) {
        Logger.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: ");
        // REGISTER_POK is kept when the output is empty or has no ConnectionError line, and step
        // reports it as the START phase.
        RegisterStates.RegisterResult state = RegisterStates.RegisterResult.REGISTER_POK;
        if (!TextUtils.isEmpty(result)) {
            /** 转成行*/
            String array[] = result.split("\r\n");
            // Each ConnectionError line overwrites the state, so the last one wins. A value
            // matching none of the three texts leaves the previous state unchanged.
            for (String str : array) {

                str = str.trim();

                Logger.info("acs", "检测到注册状态-->" + str);

                // 由ConnectionError一行判断管理通道的连接状态
                if (!TextUtils.isEmpty(str) && str.contains("ConnectionError")) {
                    str = CmdUtils.extractValue(str, "=");

                    // Connected is tested first, but Not Connected is excluded because it also
                    // contains Connected. Connecting does not contain Connected, so it reaches the
                    // next branch. For example, ConnectionError=Connected gives
                    // REGISTER_CHANNEL_OK and the phase DOWN_MANAGER_CHANNEL.
                    if (str.contains("Connected") && !str.contains("Not Connected")) {
                        state = RegisterStates.RegisterResult.REGISTER_CHANNEL_OK;
                    } else if (str.contains("Connecting")) {
                        state = RegisterStates.RegisterResult.REGISTER_CHANNELING;
                    } else if (str.contains("Not Connected")) {
                        state = RegisterStates.RegisterResult.REGISTER_CHANNEL_FAIL;
                    }
                }
            }
        }
        Logger.debug("SystemOper", "parseOnuRegisterProgress_OLTReg: " + state.toString());
        // The unchecked cast means callers must ask for a RegisterStep.
        return (V) step(state);
    }

    /**
     * Returns an anonymous RegisterStep that captures the given result; getPhase recomputes the
     * phase from it on every call.
     */
    static RegisterStates.RegisterStep step(RegisterStates.RegisterResult state) {
        return new RegisterStates.RegisterStep(state) {
            @Override
            public RegisterStates.RegisterPhase getPhase() {
                // A result that is not listed yields a null phase, so callers must handle null. A
                // null result makes this switch throw NullPointerException.
                switch (state) {
                    case REGISTER_POK:
                        return RegisterStates.RegisterPhase.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return RegisterStates.RegisterPhase.REGISTER_OLT;
                    case REGISTER_CHANNELING:
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return RegisterStates.RegisterPhase.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return RegisterStates.RegisterPhase.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return RegisterStates.RegisterPhase.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return RegisterStates.RegisterPhase.SUCCESS;
                    default:
                        return null;
                }
            }
        };
    }
}
