/*
 * Turns a filter string into a regular expression and tests each label against it from its first
 * character; the element itself is not consulted.
 */
package ch.dalbenex.environment.dialog;

import java.util.regex.Pattern;

/**
 * Matches the beginning of an element's label against the filter: '*' stands for any text and '?' for one
 * character, unless wild cards are ignored.
 */
public class LabelFilterMatcher implements IFilterMatcher<Object> {

	private Pattern	fPattern	= Pattern.compile("");

	@Override
	public void setFilter(final String filter, final boolean ignoreCase, final boolean ignoreWildCards) {
		final StringBuilder regex = new StringBuilder();
		final StringBuilder literal = new StringBuilder();
		// Runs of plain characters are collected and quoted as one block, so other regex
		// metacharacters match literally; "a.b*" becomes \Qa.b\E followed by .*.
		for (final char c : filter.toCharArray()) {
			if (!ignoreWildCards && (c == '*' || c == '?')) {
				appendLiteral(regex, literal);
				regex.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		appendLiteral(regex, literal);
		final int flags = Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
		fPattern = Pattern.compile(regex.toString(), flags);
	}

	private static void appendLiteral(final StringBuilder regex, final StringBuilder literal) {
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
			literal.setLength(0);
		}
	}

	@Override
	public boolean match(final Object element, final String label) {
		// lookingAt needs a match only at the start of the label, so the filter acts as a prefix.
		return fPattern.matcher(label).lookingAt();
	}
}
