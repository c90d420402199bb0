/*
 * Holds static helpers for building and reading pondbg commands: argument count checks, value
 * extraction after a separator with defaults, case-insensitive enum lookup, digit filtering, and
 * regex and MAC matching. Many methods are aliases that forward to one implementation, so a change
 * to requireArgs, valueAfter or getValueAfter affects every alias.
 */
package onu.util;

import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers the command formatters share: argument checks and pulling values out of reply lines.
 */
public final class CmdUtils {
	/**
	 * Matches six hex pairs joined by colons or hyphens, which may be mixed. There are no word
	 * boundaries, so find can match inside a longer hex run.
	 */
	private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");

	private CmdUtils() {
	}

	/** Checks that at least n arguments were given and returns them. */
	public static Object[] requireArgs(int n, Object[] args) {
		// A null array counts as zero arguments. InvalidParameterException is unchecked, so
		// callers need no throws clause. The same array comes back, not a copy of its first n
		// elements.
		if (args == null || args.length < n) {
			throw new InvalidParameterException("需要" + n + "个参数");
		}
		return args;
	}

	public static Object[] getArgs(int n, Object[] args) {
		return requireArgs(n, args);
	}

	public static Object[] argsFrom(int n, Object[] args) {
		return requireArgs(n, args);
	}

	public static Object[] checkArgs(int n, Object[] args) {
		return requireArgs(n, args);
	}

	/** The trimmed text after the first separator, or "" when the line has none. */
	public static String valueAfter(String line, String sep) {
		if (line == null) return "";
		int i = line.indexOf(sep);
		// Example: ("Index = 3 ", "=") gives "3". An empty sep matches at 0, so the whole trimmed
		// line is returned.
		return i < 0 ? "" : line.substring(i + sep.length()).trim();
	}

	public static String getValueAfter(String line, String sep) {
		return valueAfter(line, sep);
	}

	public static String afterSeparator(String line, String sep) {
		return valueAfter(line, sep);
	}

	public static String extractValue(String line, String sep) {
		return valueAfter(line, sep);
	}

	/** The value after the separator, or def when it is empty. */
	public static String getValueAfter(String line, String sep, String def) {
		String v = valueAfter(line, sep);
		// valueAfter never returns null, so def is used when no separator is found or only spaces
		// follow it.
		return TextUtils.isEmpty(v) ? def : v;
	}

	public static String extractValueOrDefault(String line, String sep, String def) {
		return getValueAfter(line, sep, def);
	}

	/** The value after "=", or def when it is empty. */
	public static String valueOrDefault(String line, String def) {
		return getValueAfter(line, "=", def);
	}

	public static String getValueOrDefault(String line, String def) {
		return getValueAfter(line, "=", def);
	}

	/** The constant whose name matches the text, ignoring case; def when none does. */
	public static <E extends Enum<E>> E named(E[] values, String name, E def) {
		// The first constant in declaration order whose name matches wins. A null name matches
		// nothing and returns def.
		for (E e : values) if (e.name().equalsIgnoreCase(name)) return e;
		return def;
	}

	public static String digitsOnly(String text) {
		// Example: "V1.2-3" gives "123"; null gives an empty string.
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/** The trimmed line when it matches the regex, else null. */
	public static String matchPattern(String line, String regex) {
		if (line == null) return null;
		String s = line.trim();
		// matches requires the whole trimmed line to fit the regex, not just part of it, and the
		// pattern is compiled again on each call.
		return s.matches(regex) ? s : null;
	}

	/** The first MAC address in the text, upper case with colons, or null. */
	public static String parseMac(String text) {
		if (text == null) return null;
		Matcher m = MAC.matcher(text);
		// Example: "mac aa-bb-cc-dd-ee-ff" gives "AA:BB:CC:DD:EE:FF". Only the first match is
		// returned.
		return m.find() ? m.group().replace('-', ':').toUpperCase() : null;
	}

	public static Boolean onResult() {
		return Boolean.TRUE;
	}

	public static Boolean offResult() {
		return Boolean.FALSE;
	}

	public static String getProperty(String key) {
		return System.getProperty(key);
	}
}
