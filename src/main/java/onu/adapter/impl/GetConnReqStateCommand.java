/*
 * Reads the TR-069 connection request state from the device and maps the reply to a ConnReqState.
 * parse checks each trimmed line for three markers and returns on the first hit. A non-empty reply
 * that names none of them yields NO_REMOTE_REQ. setListener gives the dispatcher a config with
 * this object as parser.
 */
package onu.adapter.impl;

import android.text.TextUtils;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import com.ralvivan.support.openapi.onu.bean.Tr069Status.ConnReqState;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

class GetConnReqStateCommand implements CommandFormatter {
    @Override
    public String format(Object... args) {
        return "mdm getpv InternetGatewayDevice.X_BROADCOM_COM_AppCfg.Tr69cCfg.ConnReqState";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal();
            facConfig.message = CommandType.EG_GET_TR069_STATUS_CONNREQSTATE.toString();
            facConfig.errorCode = 196608;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        // An empty reply is an error, while a non-empty reply with no known marker is not.
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] msg = res.split("\r\n");
        ConnReqState state = ConnReqState.NO_REMOTE_REQ;
        for (String info : msg) {
            info = info.trim();
            if (!TextUtils.isEmpty(info)) {
                // Within one line CONN_REQ_SUCCESS is tested before CONN_REQ_FAIL and SESSION_INT,
                // and an earlier line wins over a later one.
                if (info.contains("CONN_REQ_SUCCESS")) {
                    return (V) ConnReqState.CONN_REQ_SUCCESS;
                } else if (info.contains("CONN_REQ_FAIL")) {
                    return (V) ConnReqState.CONN_REQ_FAIL;
                } else if (info.contains("SESSION_INT")) {
                    return (V) ConnReqState.SESSION_INT;
                }
            }
        }
        // Fallback when no line holds a marker; a reply "Param value = None" gives NO_REMOTE_REQ.
        return (V) state;
    }
}
