package app.onu.remote;

import java.util.Locale;

/**
 * Turns the reply of a "set" command into a Boolean: the shell prints nothing but its prompt on
 * success and an error text when it refuses the command.
 */
public final class GenericResultParser {
	private static final String[] FAILURES = {"fail", "error", "invalid", "not found", "unknown", "usage"};

	private GenericResultParser() {
	}

	public static <V> V parseResult(String reply) {
		String text = reply == null ? "" : reply.toLowerCase(Locale.ENGLISH);
		for (String f : FAILURES) {
			if (text.contains(f)) return (V) Boolean.FALSE;
		}
		return (V) Boolean.TRUE;
	}

	public static <V> V parseOk(String reply) {
		return parseResult(reply);
	}
}
