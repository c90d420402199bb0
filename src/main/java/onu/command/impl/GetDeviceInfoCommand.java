/*
 * Sends the fixed getdeviceinfo command and copies fields from GenericResultParser.parseFields'
 * key/value map onto a fresh DeviceInfo.
 */
package onu.command.impl;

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
class GetDeviceInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getdeviceinfo";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_DEVICE_INFO.ordinal();
        entity.message = OnuCommand.EG_GET_DEVICE_INFO.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        DeviceInfo info = new DeviceInfo();
        // ponType is set only when PonType equals "EPON", ignoring case. Any other value, or a
        // missing key, leaves the DeviceInfo default in place.
        if ("EPON".equalsIgnoreCase(f.get("PonType"))) info.ponType = OnuEnums.PonType.EPON;
        // The containsKey guard keeps the default hardwareVersion when the field is absent. The
        // three fields below take get's result directly, so an absent key can replace their
        // defaults with null.
        if (f.containsKey("HardwareVersion")) info.hardwareVersion = f.get("HardwareVersion");
        info.extendVersion = f.get("ExtendVersion");
        info.operator = f.get("Operator");
        info.areaCode = f.get("AreaCode");
        return (V) info;
    }
}
