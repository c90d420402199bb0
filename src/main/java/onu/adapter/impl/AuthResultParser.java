/*
 * Turns a LOID authentication reply into an AuthResult; both PON authentication queries use it.
 */
package onu.adapter.impl;

import onu.util.CmdUtils;
import app.onu.remote.GenericResultParser;

import com.ralvivan.support.openapi.onu.bean.AuthResult;

import java.text.ParseException;

/**
 * A LOID authentication reply names the AuthStatus, e.g. AuthStatus=SUCCESS.
 */
final class AuthResultParser {
    private AuthResultParser() {
    }

    static AuthResult parse(String content) throws ParseException {
        String value = GenericResultParser.parseValue(content);
        AuthResult result = new AuthResult();
        // Looks the reply value up among the AuthStatus constants, passing the status a new
        // AuthResult starts with as the third argument.
        result.setStatus(CmdUtils.named(AuthResult.AuthStatus.values(), value, result.getStatus()));
        return result;
    }
}
