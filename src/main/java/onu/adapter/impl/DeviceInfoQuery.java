/*
 * Reads device info with devinfo show and turns the named fields of the reply into a DeviceInfo.
 * setListener registers an OnuConfig for this command type with this object as parser.
 */
package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onucontrol.OnuEnums;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the device info: PON type, versions, operator, area.
 */
class DeviceInfoQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "devinfo show";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_GET_DEV_INFO.ordinal();
            config.message = CommandType.EG_GET_DEV_INFO.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        DeviceInfo info = new DeviceInfo();
        // Only a PonType of EPON, in any letter case, changes ponType; any other or missing value
        // leaves the one a new DeviceInfo starts with.
        if ("EPON".equalsIgnoreCase(f.get("PonType"))) info.ponType = OnuEnums.PonType.EPON;
        // HardwareVersion is copied only when the key is present, so the initial value stays
        // otherwise, while the next three fields become null when their keys are absent.
        if (f.containsKey("HardwareVersion")) info.hardwareVersion = f.get("HardwareVersion");
        info.extendVersion = f.get("ExtendVersion");
        info.operator = f.get("Operator");
        info.areaCode = f.get("AreaCode");
        return (V) info;
    }
}
