/*
 * Reads XPON_Common and reports the ONU's online state in an ExtraInfo. format returns a fixed
 * show command, and setListener registers this object as the parser. parse takes the phyStatus and
 * trafficStatus values from the reply and combines them into one of three registration states.
 */
package app.onu.remote;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.ExtraInfo;
import com.ralvivan.support.openapi.onu.bean.OnuRegistrationStatus;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * 获取上线状态
 */
class XponAuthStatusQuery implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "tcapi show XPON_Common";
    }

    @Override
    public void setListener(final CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandCode.E_GET_AUTHSTATUS.ordinal();
            config.message = CommandCode.E_GET_AUTHSTATUS.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        ExtraInfo registerInfo = new ExtraInfo();
        // This unregistered default stays in place when phyStatus holds neither up nor down, or
        // when phy is up and traffic holds neither.
        registerInfo.setState(OnuRegistrationStatus.OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            /** 转成行*/
            String array[] = result.split("\r\n");
            /**
             * Language0=0
             Language1=
             Language2=1
             Language3=
             phyStatus=up
             trafficStatus=up
             Action=restart
             phyStatus=down
             AdminType=0
             */
            String phyStatus = "down";
            // Both values start as down, so a missing line counts as down.
            String trafficStatus = "down";
            for (String str : array) {
                if (!TextUtils.isEmpty(str)) {
                    // The match uses contains, and later matching lines overwrite earlier ones.
                    // With the sample above, the second phyStatus=down wins.
                    if (str.contains("phyStatus")) {
                        phyStatus = CmdUtils.extractValue(str, "=");
                    } else if (str.contains("trafficStatus")) {
                        trafficStatus = CmdUtils.extractValue(str, "=");
                    }
                }
            }
            // down is checked before up. For example, phyStatus=up with trafficStatus=down gives
            // ONU_REGISTERED_UNAUTHENTICATED, and both up give ONU_REGISTERED_AUTHENTICATED.
            if (phyStatus.contains("down")) {
                // 物理链路未up
                registerInfo.setState(OnuRegistrationStatus.OnuRegistrationState.ONU_UNREGISTERED_UNAUTHENTICATED);
            } else if (phyStatus.contains("up")) {
                if (trafficStatus.contains("down")) {
                    // 物理链路up，业务未up
                    registerInfo.setState(OnuRegistrationStatus.OnuRegistrationState.ONU_REGISTERED_UNAUTHENTICATED);
                } else if (trafficStatus.contains("up")) {
                    // 物理链路与业务均up
                    registerInfo.setState(OnuRegistrationStatus.OnuRegistrationState.ONU_REGISTERED_AUTHENTICATED);
                }
            }
        }
        return (V) registerInfo;
    }
}
