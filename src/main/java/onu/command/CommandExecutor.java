/*
 * Runs one configuration command over a CommandTransport. The command's parser formats the
 * arguments into a request, the transport sends it with the command's timeout and values, and the
 * same parser turns the response into the result. Calls are synchronized on the executor, so
 * callers sharing one instance never overlap on its transport.
 */
package onu.command;

import android.text.TextUtils;

import onu.command2.CommandFormatter;
import onu.command2.OnuConfig;
import app.device.core.onu.link.channel.CommandTransport;

import com.ralvivan.support.util.Logger;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.ParseException;

public class CommandExecutor {
    private static final String TAG;
    private final CommandTransport transport;

    static {
       TAG = "a";
    }

    public CommandExecutor(CommandTransport transport) {
        this.transport = transport;
    }

    /**
     * A null command or parser, or an empty request, fails before anything is sent. Interrupts are
     * logged and rethrown, a ParseException is logged with the raw response and surfaces as
     * IOException, and transport IOExceptions pass through unchanged.
     */
    public synchronized <V> V execute(OnuConfig cmd, Object... commandParams) throws IOException, InterruptedException {
        if(cmd == null) {
            throw new InvalidParameterException("cmd 不能为空!");
        }

        CommandFormatter parser = cmd.parser;
        String request;
        String response;
        if(parser == null) {
            throw new IllegalStateException(cmd.message + ":命令解析器或组合器无效");
        }

        if(TextUtils.isEmpty(request = parser.format(commandParams))) {
            throw new IllegalStateException(cmd.message + ":这是个神奇的情况");
        }

        response = null;
        try {
            response = transport.sendAndReceive(request, cmd.timeout, cmd.values);
            return parser.parse(response);
        } catch(InterruptedException error) {
            Logger.log(TAG, "execute: " + cmd.message + " 命令终止");
            throw error;
        } catch(ParseException error) {
            Logger.logError(TAG, cmd.message + ":解析失败-->" + response, error);
            throw new IOException("解析错误");
        }
    }
}
