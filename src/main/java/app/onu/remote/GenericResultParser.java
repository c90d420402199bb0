/*
 * Holds the shared reply parsers for the command classes in this package: a success check for
 * writes, a single value for a "get", an on/off flag, and Key=Value fields for a "show". All
 * methods are static; the only state is the prompt, read once when the class loads.
 */
package app.onu.remote;

import onu.util.CmdUtils;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns the reply of a "set" command into a Boolean: the shell prints nothing but its prompt on
 * success and an error text when it refuses the command.
 */
public final class GenericResultParser {
    /**
     * Comes from the system property watermelon.onu.prompt, default "# ", trimmed so it compares
     * as "#" against trimmed lines.
     */
    private static final String PROMPT = System.getProperty("watermelon.onu.prompt", "# ").trim();
    private static final String[] FAILURES = {"fail", "error", "invalid", "not found", "unknown", "usage"};

    private GenericResultParser() {
    }

    /**
     * A null reply counts as empty and so as success; matching is a case-insensitive substring
     * test, so "Usage:" and "FAILED" both give false.
     */
    public static <V> V parseResult(String reply) {
        String text = reply == null ? "" : reply.toLowerCase(Locale.ENGLISH);
        for (String f : FAILURES) {
            if (text.contains(f)) return (V) Boolean.FALSE;
        }
        return (V) Boolean.TRUE;
    }

    /** The value of a "get": the first reply line that is not the prompt, after "=" when it has one. */
    public static String parseValue(String reply) throws ParseException {
        for (String line : (reply == null ? "" : reply).split("\r?\n")) {
            line = line.trim();
            // A line is skipped only when it equals the trimmed prompt exactly; a prompt followed
            // by other text is returned as the value.
            if (line.isEmpty() || line.equals(PROMPT)) continue;
            // Example: "Password = abc" gives "abc"; a line without "=" is returned whole.
            return line.contains("=") ? line.substring(line.indexOf('=') + 1).trim() : line;
        }
        throw new ParseException("命令没有返回", 0);
    }

    /** An on/off value: 1, Yes, on, up or Enable. */
    public static Boolean parseFlag(String reply) throws ParseException {
        String v = parseValue(reply);
        // "1" must match exactly while the words ignore case, so "ENABLE" is true and "01" is
        // false.
        return v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("up")
                || v.equalsIgnoreCase("enable");
    }

    /** The Key=Value lines of a "show". */
    public static Map<String, String> parseFields(String reply) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String line : (reply == null ? "" : reply).split("\r?\n")) {
            int i = line.indexOf('=');
            // A line starting with "=" is skipped; for a repeated key the later value wins and the
            // key keeps its first position.
            if (i > 0) fields.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
        }
        return fields;
    }

    public static <V> V parseBoolean(String reply) {
        return parseResult(reply);
    }

    public static String parseMac(String text) {
        return CmdUtils.parseMac(text);
    }
}
