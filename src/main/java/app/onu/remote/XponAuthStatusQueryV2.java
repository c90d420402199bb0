/*
 * Reads XPON_Common and reports the authentication state in a RegisterInfo. It uses the same rules
 * as XponAuthStatusQuery, but under its own command code and error code. parse takes the last
 * phyStatus and trafficStatus values from the reply. Physical down means unregistered, physical up
 * with traffic down means registered but unauthenticated, and both up mean registered and
 * authenticated.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus;
import com.ralvivan.support.openapi.onu.bean.RegisterInfo;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 获取认证状态
 */
class XponAuthStatusQueryV2 implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "tcapi show XPON_Common";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.G_GET_AUTHSTATUS.ordinal();
            config.message = CommandCode.G_GET_AUTHSTATUS.toString();
            config.errorCode = 0x00010000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        // The state setter is reached through the OnuRegistrationStatus view of the RegisterInfo.
        // The unregistered default is returned when the values match neither up nor down.
        RegisterInfo registerInfo = new RegisterInfo();
        ((OnuRegistrationStatus) registerInfo)
                .setState(OnuRegistrationStatus.OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if (TextUtils.isEmpty(result)) {
            // Null or empty output raises ParseException rather than returning the default state.
            throw new ParseException("命令没有返回", 0);
        } else {
            /** 转成行*/
            String array[] = result.split("\r\n");
            // Missing lines count as down, so a reply without phyStatus yields the unregistered
            // state.
            String phyStatus = "down";
            String trafficStatus = "down";
            for (String str : array) {
                if (!TextUtils.isEmpty(str)) {
                    // The match uses contains, so any line that mentions phyStatus, not only one
                    // that starts with it, sets the value. The last such line wins.
                    if (str.contains("phyStatus")) {
                        phyStatus = CmdUtils.extractValue(str, "=");
                    } else if (str.contains("trafficStatus")) {
                        trafficStatus = CmdUtils.extractValue(str, "=");
                    }
                }
            }
            if (phyStatus.contains("down")) {
                // 物理链路未up
                ((OnuRegistrationStatus) registerInfo)
                        .setState(OnuRegistrationStatus.OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED);
            } else if (phyStatus.contains("up")) {
                if (trafficStatus.contains("down")) {
                    // 物理链路up，业务未up
                    ((OnuRegistrationStatus) registerInfo)
                            .setState(OnuRegistrationStatus.OnuRegistrationState.ONU_REGISTERED_UNAUTHENTICATED);
                } else if (trafficStatus.contains("up")) {
                    // 物理链路与业务均up
                    ((OnuRegistrationStatus) registerInfo)
                            .setState(OnuRegistrationStatus.OnuRegistrationState.ONU_REGISTERED_AUTHENTICATED);
                }
            }
        }
        return (V) registerInfo;
    }
}
