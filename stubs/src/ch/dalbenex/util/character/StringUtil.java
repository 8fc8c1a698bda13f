/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.character;

import java.util.Iterator;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;

/**
 * String helpers.
 */
public final class StringUtil {

	public static final String PLATFORM_LINESEPARATOR = System.lineSeparator();

	private static final Pattern NEW_LINE = Pattern.compile("\r\n|\r|\n");
	private static final Pattern WHITESPACE = Pattern.compile("\\s+");

	private StringUtil() {
	}

	public static String nullToEmptyString(@CheckForNull String s) {
		return s == null ? "" : s;
	}

	/**
	 * @return the default if s is null or empty, else s
	 */
	public static String emptyStringToDefault(@CheckForNull String s, String defaultValue) {
		return s == null || s.isEmpty() ? defaultValue : s;
	}

	public static String removeWhitespaces(String s) {
		return WHITESPACE.matcher(s).replaceAll("");
	}

	/**
	 * @return s without the suffix, if it ends with it
	 */
	public static String notEndWith(String s, String suffix) {
		return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
	}

	public static String repeat(String s, int count) {
		return s.repeat(Math.max(0, count));
	}

	/**
	 * @return the string values of the elements, separated by the separator
	 */
	public static String join(Iterable<?> elements, String separator) {
		StringBuilder result = new StringBuilder();
		Iterator<?> it = elements.iterator();
		while (it.hasNext()) {
			result.append(it.next());
			if (it.hasNext()) {
				result.append(separator);
			}
		}
		return result.toString();
	}

	/**
	 * @return the two strings joined by the separator; an empty one is left out with its separator
	 */
	public static String concat(String first, String second, String separator) {
		if (first.isEmpty()) {
			return second;
		}
		if (second.isEmpty()) {
			return first;
		}
		return first + separator + second;
	}

	/**
	 * @return a pattern matching one line break of any platform (\r\n, \r or \n)
	 */
	public static Pattern getNewLinePattern() {
		return NEW_LINE;
	}
}
