package ch.dalbenex.environment.dialog;

import ch.dalbenex.core.Package;

/**
 * Matches package expressions (package names that may contain wild cards themselves) against the filter, the
 * way package names are matched ({@link Package#matches(String, String)}).
 */
public class WildcardPackageFilterMatcher implements IFilterMatcher<String> {

	private String	fFilter			= "";
	private boolean	fIgnoreCase		= true;
	private boolean	fIgnoreWildCards	= false;

	@Override
	public void setFilter(final String pattern, final boolean ignoreCase, final boolean ignoreWildCards) {
		fIgnoreCase = ignoreCase;
		fIgnoreWildCards = ignoreWildCards;
		// The filter is lowered once here, so match only has to lower the expression for both
		// sides to compare in the same case.
		fFilter = ignoreCase ? pattern.toLowerCase() : pattern;
	}

	@Override
	public boolean match(final String packageExpression, final String label) {
		final String expression = fIgnoreCase ? packageExpression.toLowerCase() : packageExpression;
		if (fIgnoreWildCards) {
			// Plain prefix test: the filter "ch.da" matches the expression "ch.dalbenex.*".
			return expression.startsWith(fFilter);
		}
		return Package.matches(expression, fFilter);
	}
}
