/*
 * Reads the device's Province parameter and maps it to an AreaCodeInfo that starts as Common area
 * code with the CTCC operator. setListener registers this object as parser with a 17-second
 * timeout. parse returns that default when the device answers "Invalid fullpath" or gives an empty
 * value, switches the area code on a case-insensitive match, and throws only when there is no
 * output or no value line.
 */
package app.onu.control;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.AreaCode;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.Operator;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import core.device.unit.module.onu.dispatch.CommandDispatcher;
import core.device.unit.module.onu.util.CmdUtils;

import java.text.ParseException;

class GetProvince implements CommandFormatter {
    @Override
    public String format(Object... objects) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.Province";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig onuConfig = new CommandConfig();
            onuConfig.resultCode = CommandType.EG_GET_AREA_CODE.ordinal();
            onuConfig.message = CommandType.EG_GET_AREA_CODE.toString();
            onuConfig.errorCode = 196608;
            onuConfig.timeout = 17000;
            onuConfig.parser = this;
            commandDispatcher.dispatch(onuConfig);
        }
    }

    @Override
    public <V> V parse(String val) throws ParseException {
        // The operator is CTCC in every result returned here; only the area code varies.
        AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
        areaCodeInfo.setAreaCode(AreaCode.Common);
        areaCodeInfo.setOperator(Operator.CTCC);
        if (!TextUtils.isEmpty(val)) {
            // This reply is answered with the default object instead of an error.
            if (val.contains("Invalid fullpath")) return (V) areaCodeInfo;
            String[] values = val.split("\r\n");
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains("Param value")) {
                        String temp = CmdUtils.valueAfter(value, "=");
                        if (TextUtils.isEmpty(temp)) return (V) areaCodeInfo;
                        // The value is compared with each enum constant's toString, ignoring case;
                        // a value matching none of the three keeps Common and still returns
                        // normally.
                        if (AreaCode.YunNan.toString().equalsIgnoreCase(temp)) {
                            areaCodeInfo.setAreaCode(AreaCode.YunNan);
                        } else if (AreaCode.HeBei.toString().equalsIgnoreCase(temp)) {
                            areaCodeInfo.setAreaCode(AreaCode.HeBei);
                        }else if (AreaCode.JiLin.toString().equalsIgnoreCase(temp)) {
                            areaCodeInfo.setAreaCode(AreaCode.JiLin);
                        }
                        return (V) areaCodeInfo;
                    }
                }
            }
            // Non-empty output lacking a "Param value" line fails like empty output.
            throw new ParseException("命令没有返回", 0);
        } else {
            throw new ParseException("命令没有返回", 0);
        }
    }

}
