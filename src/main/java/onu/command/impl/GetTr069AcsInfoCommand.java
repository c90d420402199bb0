/*
 * Sends getacsinfo and copies the URL, Username and Password fields of the reply map into the ACS
 * fields of a new ItmsConfig.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.ItmsConfig;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;

/**
 * Reads the ACS URL and account.
 */
class GetTr069AcsInfoCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg getacsinfo";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_TR069ACS_INFO.ordinal();
        entity.message = OnuCommand.EG_GET_TR069ACS_INFO.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        ItmsConfig c = new ItmsConfig();
        // The Username and Password keys are the same ones the request-info command reads. Here
        // they go to the ACS setters, so the two results fill different parts of ItmsConfig.
        // Absent keys pass get's null.
        c.setUrl(f.get("URL"));
        c.setAcsUser(f.get("Username"));
        c.setAcsPassword(f.get("Password"));
        return (V) c;
    }
}
