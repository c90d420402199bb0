/*
 * Runs "addr show" on the device and returns a MAC string. setListener registers this object as
 * parser for the base-MAC command type. parse logs every reply line under tag "m" before testing
 * it, and leaves the conversion of the chosen line to GenericResultParser.parseMac.
 */
package onu.adapter.impl;

import android.text.TextUtils;

import java.text.ParseException;

import onu.dispatch.CommandDispatcher;
import com.ralvivan.support.util.Logger;
import app.onu.remote.GenericResultParser;
import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;

/**
 * Reads the base MAC from the "addr show" output: the first line that splits into six ':' parts.
 */
class GetBaseMacCommand implements CommandFormatter {
    private static final String LOG_TAG = "m";

    @Override
    public String format(Object... args) {
        return "addr show";
    }

    @Override
    public void setListener(CommandDispatcher commandDispatcher) {
        if (commandDispatcher != null) {
            OnuConfig facConfig = new OnuConfig();
            facConfig.resultCode = CommandType.EG_GET_BASE_MAC.ordinal();
            facConfig.message = CommandType.EG_GET_BASE_MAC.toString();
            // No timeout is set, so the OnuConfig default applies.
            facConfig.errorCode = 196608;
            facConfig.parser = this;
            commandDispatcher.dispatch(facConfig);
        }
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        String result;
        if (!TextUtils.isEmpty(res)) {
            final String[] msg = res.split("\r\n");
            for (String info : msg) {
                Logger.i(LOG_TAG, "wan mac:" + info);
                // A line like "00:11:22:33:44:55" splits into 6 parts. Java's split drops trailing
                // empty parts, so the same line with a trailing ':' also qualifies.
                if (!TextUtils.isEmpty(info) && info.split(":").length == 6) {
                    result = GenericResultParser.parseMac(info);
                    return (V) result;
                }
            }
        }
        // Thrown for an empty reply, or when no line splits into six parts.
        throw new ParseException("命令没有返回", 0);
    }
}
