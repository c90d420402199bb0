/*
 * Sends getitmsinfo and copies the HardwareVersion, SoftwareVersion and ModelName fields from the
 * reply map into a new ItmsAuthInfo.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the device identity the ITMS sees: versions and model.
 */
class GetItmsInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getitmsinfo";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_ITMS_INFO.ordinal();
        entity.message = OnuCommand.EG_GET_ITMS_INFO.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        ItmsAuthInfo info = new ItmsAuthInfo();
        // These values come straight from get, so a missing key leaves null. GetTr069OuiSnCommand
        // fills the OUI and serial fields of the same bean type, so the two results cover
        // different fields.
        info.hardwareVersion = f.get("HardwareVersion");
        info.softwareVersion = f.get("SoftwareVersion");
        info.modelName = f.get("ModelName");
        return (V) info;
    }
}
