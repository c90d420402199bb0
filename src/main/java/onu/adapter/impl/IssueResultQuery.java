package onu.adapter.impl;

import com.ralvivan.support.openapi.onu.bean.Tr069Status;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the result of the service issue from the ITMS.
 */
class IssueResultQuery implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.IssueResult";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        if (dispatcher != null) {
            OnuConfig config = new OnuConfig();
            config.resultCode = CommandType.EG_GET_TR069_STATUS_ISSUERESULT.ordinal();
            config.message = CommandType.EG_GET_TR069_STATUS_ISSUERESULT.toString();
            config.errorCode = 0x00030000;
            config.timeout = 17000;
            config.parser = this;
            dispatcher.dispatch(config);
        }
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        String v = GenericResultParser.parseValue(content);
        return (V) CmdUtils.named(Tr069Status.IssueResult.values(), v, Tr069Status.IssueResult.NO_ISSUE);
    }
}
