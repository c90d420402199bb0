/*
 * Sends gettr069status and resolves three reply fields, Inform, Issue and ConnReq, each against
 * its own Tr069Status enum, then passes the three results to the Tr069Status constructor in that
 * order.
 */
package onu.command.impl;

import com.ralvivan.support.openapi.onu.bean.Tr069Status;

import java.util.Map;
import app.onu.remote.GenericResultParser;

import java.text.ParseException;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import onu.dispatch.CommandDispatcher;
import onu.util.CmdUtils;

/**
 * Reads the TR-069 inform, issue and connection-request states.
 */
class GetTr069StatusCommand implements CommandFormatter {
    @Override
    public String format(Object... params) {
        return "sendcmd 71 pondbg gettr069status";
    }

    @Override
    public void setListener(CommandDispatcher dispatcher) {
        OnuConfig entity = new OnuConfig();
        entity.resultCode = OnuCommand.EG_GET_TR069_STATUS.ordinal();
        entity.message = OnuCommand.EG_GET_TR069_STATUS.toString();
        entity.errorCode = 0x30000;
        entity.timeout = 17000;
        entity.parser = this;
        dispatcher.dispatch(entity);
    }

    @Override
    public <V> V parse(String content) throws ParseException {
        Map<String, String> f = GenericResultParser.parseFields(content);
        // Each lookup passes its own fallback to CmdUtils.named: NO_REPORT_GATEWAY_IS_BOOTING for
        // Inform, NO_ISSUE for Issue and NO_REMOTE_REQ for ConnReq. A missing key therefore
        // reaches named as null, together with that default.
        return (V) new Tr069Status(CmdUtils.named(Tr069Status.InformState.values(), f.get("Inform"), Tr069Status.InformState.NO_REPORT_GATEWAY_IS_BOOTING),
                CmdUtils.named(Tr069Status.IssueResult.values(), f.get("Issue"), Tr069Status.IssueResult.NO_ISSUE),
                CmdUtils.named(Tr069Status.ConnReqState.values(), f.get("ConnReq"), Tr069Status.ConnReqState.NO_REMOTE_REQ));
    }
}
