package onu.adapter.impl;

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
		for (AuthResult.AuthStatus s : AuthResult.AuthStatus.values()) {
			if (s.name().equalsIgnoreCase(value)) result.setStatus(s);
		}
		return result;
	}
}
