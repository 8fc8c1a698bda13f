/* Stand-in for the maker's library ch.dalbenex.generator, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.generator.target;

import ch.dalbenex.core.Package;
import ch.dalbenex.util.filter.IFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Includes the packages whose name matches one of the package expressions of a build. In an expression {@code *}
 * stands for any text (dots included) and {@code ?} for one character; the whole name must match, so {@code a.b.*}
 * takes the packages below {@code a.b} and {@code a.b} takes that package alone.
 */
public class PackageFilter implements IFilter<Package> {

	private final List<Pattern> fPatterns = new ArrayList<>();

	public PackageFilter(Collection<String> packageExpressions) {
		for (String expression : packageExpressions) {
			fPatterns.add(toPattern(expression.trim()));
		}
	}

	private static Pattern toPattern(String expression) {
		StringBuilder regex = new StringBuilder();
		int literalStart = 0;
		for (int i = 0; i < expression.length(); i++) {
			char c = expression.charAt(i);
			if (c == '*' || c == '?') {
				if (i > literalStart) {
					regex.append(Pattern.quote(expression.substring(literalStart, i)));
				}
				regex.append(c == '*' ? ".*" : ".");
				literalStart = i + 1;
			}
		}
		if (literalStart < expression.length()) {
			regex.append(Pattern.quote(expression.substring(literalStart)));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}

	@Override
	public boolean include(Package pkg) {
		String name = pkg.getName();
		for (Pattern pattern : fPatterns) {
			if (pattern.matcher(name).matches()) {
				return true;
			}
		}
		return false;
	}
}
