/*
 * Queries the device's Province parameter and maps it to an AreaCodeInfo. The result starts as
 * area Common with operator CTCC. Only the area code ever changes, and only when the value names
 * YunNan, HeBei or JiLin. setListener passes the dispatcher a config with this object as parser
 * and a 17000 timeout.
 */
package onu.adapter.impl;

import android.text.TextUtils;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.AreaCode;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo.Operator;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class GetAreaCodeCommand implements CommandFormatter {
    @Override
    public String format(Object... objects) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.Province";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_GET_AREA_CODE.ordinal();
            facConfig.message = CommandType.EG_GET_AREA_CODE.toString();
            facConfig.errorCode = 196608;
            facConfig.timeout = 17000;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        // These defaults are returned on every path that does not throw, unless a known province
        // matches.
        AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
        areaCodeInfo.setAreaCode(AreaCode.Common);
        areaCodeInfo.setOperator(Operator.CTCC);
        if (!TextUtils.isEmpty(res)) {
            // An "Invalid fullpath" anywhere in the reply returns the defaults instead of
            // throwing.
            if (res.contains("Invalid fullpath")) {
                return (V) areaCodeInfo;
            }
            final String[] msg = res.split("\r\n");
            for (String info : msg) {
                if (!TextUtils.isEmpty(info) && info.contains("Param value")) {
                    final String value = CmdUtils.valueAfter(info, "=");
                    // An empty value after "=" also keeps the defaults.
                    if (TextUtils.isEmpty(value)) {
                        return (V) areaCodeInfo;
                    }
                    AreaCode code;
                    // The value is compared with each constant's toString, ignoring case. Any
                    // other value, such as an unlisted province, returns the defaults unchanged.
                    if (AreaCode.YunNan.toString().equalsIgnoreCase(value)) {
                        code = AreaCode.YunNan;
                    } else if (AreaCode.HeBei.toString().equalsIgnoreCase(value)) {
                        code = AreaCode.HeBei;
                    } else if (AreaCode.JiLin.toString().equalsIgnoreCase(value)) {
                        code = AreaCode.JiLin;
                    } else {
                        return (V) areaCodeInfo;
                    }
                    areaCodeInfo.setAreaCode(code);
                    return (V) areaCodeInfo;
                }
            }
        }
        // Thrown only for an empty reply, or for one without any "Param value" line.
        throw new ParseException("命令没有返回", 0);
    }
}
