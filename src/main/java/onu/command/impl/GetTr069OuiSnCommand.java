/*
 * Sends gettr069ouisn and copies the OUI and SN fields of the reply map into the manufacturerOUI
 * and serialNumber of a new ItmsAuthInfo.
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
 * Reads the OUI and serial number reported to the ITMS.
 */
class GetTr069OuiSnCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg gettr069ouisn";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_TR069_OUISN.ordinal();
        entity.message = OnuCommand.EG_GET_TR069_OUISN.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        ItmsAuthInfo info = new ItmsAuthInfo();
        // Only these two fields are set. Versions and model come from GetItmsInfoCommand into
        // another ItmsAuthInfo, and absent keys leave get's null here.
        info.manufacturerOUI = f.get("OUI");
        info.serialNumber = f.get("SN");
        return (V) info;
    }
}
