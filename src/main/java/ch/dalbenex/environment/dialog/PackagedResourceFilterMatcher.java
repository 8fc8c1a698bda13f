/*
 * Matches a packaged resource against a pattern split at its last dot. The part after the dot must
 * be a prefix of the resource name; the part before it, if present, is checked with
 * Package.matches against the package text. Both are read from the label around " - ".
 */
package ch.dalbenex.environment.dialog;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.util.Assert;

import java.util.regex.Pattern;

import javax.annotation.CheckForNull;

public class PackagedResourceFilterMatcher implements IFilterMatcher<PackagedResource> {

	private @CheckForNull String fFilterPackage;
	private String fFilterName;
	private boolean fIgnoreCase;
	private static final Pattern LABEL_SEPARATOR = Pattern.compile(Pattern.quote(" - "));

	/**
	 * Starts with an empty, case-insensitive filter, and since every name starts with "", every
	 * resource matches.
	 */
	public PackagedResourceFilterMatcher() {
		setFilter("", true, false);
	}
		
	@Override
	public boolean match(PackagedResource packagedResource, String labelRaw) {
		// A limit of -1 keeps empty trailing parts; only parts 0 and 1 are used, so "A - b - c"
		// gives name "A" and package "b".
		String[] parts = LABEL_SEPARATOR.split(labelRaw, -1);
		Assert.assertTrue("No ' - ' found in label!", parts.length >= 2);
		String resourceName =  fIgnoreCase ? parts[0].toLowerCase() : parts[0]; 
		if (!resourceName.startsWith(fFilterName)) {
			return false;
		}
		if (fFilterPackage != null && !ch.dalbenex.core.Package.matches(fIgnoreCase ? parts[1].toLowerCase() : parts[1], fFilterPackage)) {
			return false;
		} 
		return true;
	}

	@Override
	public void setFilter(String patternRaw, boolean ignorecase, boolean ignoreWildCards) {
		fIgnoreCase = ignorecase;
		String pattern =  fIgnoreCase ? patternRaw.toLowerCase() : patternRaw; 
		String filterName;
		// For "core.no" the package filter is "core" and the name prefix is "no"; without a dot,
		// no package filter applies.
		int index = pattern.lastIndexOf('.');
		if (index == -1) {
			filterName = pattern;
			fFilterPackage = null;
		} else {
			filterName = pattern.substring(index + 1);
			fFilterPackage = pattern.substring(0, index);
		}
		fFilterName = filterName;
	}
}
