/*
 * Matches a package by name with Package.matches against the pattern; when case is ignored, both
 * the name and the pattern are lowercased, and the label and the wildcard flag are not used.
 */
package ch.dalbenex.environment.dialog;

public class PackageFilterMatcher implements IFilterMatcher<ch.dalbenex.core.Package> {

	private String fFilter = "";
	private boolean fIgnoreCase = true;


	@Override
	public boolean match(ch.dalbenex.core.Package pkg, String label) {
		String name = fIgnoreCase ? pkg.getName().toLowerCase() : pkg.getName();
		return ch.dalbenex.core.Package.matches(name, fFilter);
	}

	@Override
	public void setFilter(String pattern, boolean ignorecase, boolean ignoreWildCards) {
		fIgnoreCase = ignorecase;
		fFilter = ignorecase ? pattern.toLowerCase() : pattern;
	}

	
}
