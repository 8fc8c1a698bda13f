/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a package of a resource folder. */
package ch.dalbenex.core;

import ch.dalbenex.core.scope.IResourceScope;

import java.util.regex.Pattern;

import javax.annotation.CheckForNull;

/**
 * A package: a folder below a resource folder of a scope. The location is the resource folder (relative to the scope,
 * e.g. "asrc"), the sub path the '/'-separated folder below it ("" is the default package). The name is the sub path
 * with dots ("ch/dalbenex/core" is named "ch.dalbenex.core"). Packages are values.
 */
public final class Package implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private static final String DEFAULT_DISPLAY_NAME = "(default)";

	private final IResourceScope fScope;
	private final String fLocation;
	private final String fSubPath;

	public Package(IResourceScope scope, String location, String subPath) {
		if (scope == null || location == null || subPath == null) {
			throw new IllegalArgumentException("A package needs a scope, a location and a sub path");
		}
		fScope = scope;
		fLocation = trimSlashes(location);
		fSubPath = trimSlashes(subPath);
	}

	public static Package create(IResourceScope scope, String location, String subPath) {
		return new Package(scope, location, subPath);
	}

	/**
	 * @param base
	 *           the parent package
	 * @param dottedSubPath
	 *           the sub package name relative to base, e.g. "a.b"
	 * @return the package base/a/b in the same scope and location
	 */
	public static Package create(Package base, String dottedSubPath) {
		String relative = trimSlashes(dottedSubPath.replace('.', '/'));
		if (relative.isEmpty()) {
			return base;
		}
		String subPath = base.fSubPath.isEmpty() ? relative : base.fSubPath + '/' + relative;
		return new Package(base.fScope, base.fLocation, subPath);
	}

	/** @return the default package (sub path "") of the resource folder */
	public static Package createDefault(IResourceScope scope, String location) {
		return new Package(scope, location, "");
	}

	/**
	 * Matches a package name against a filter pattern as typed in a filter dialog: '*' matches any text, '?' one
	 * character, the pattern matches a prefix of the name, an empty pattern matches every name.
	 */
	public static boolean matches(String packageName, String pattern) {
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(packageName).lookingAt();
	}

	private static String trimSlashes(String path) {
		String result = path.replace('\\', '/');
		while (result.startsWith("/")) {
			result = result.substring(1);
		}
		while (result.endsWith("/")) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	public IResourceScope getScope() {
		return fScope;
	}

	/** @return the resource folder, relative to the scope */
	public String getLocation() {
		return fLocation;
	}

	/** @return the '/'-separated folder below the resource folder, "" for the default package */
	public String getSubPath() {
		return fSubPath;
	}

	/** @return the dotted package name, "" for the default package */
	public String getName() {
		return fSubPath.replace('/', '.');
	}

	/** @return the name, or "(default)" for the default package */
	public String getDisplayName() {
		return fSubPath.isEmpty() ? DEFAULT_DISPLAY_NAME : getName();
	}

	/** @return location and sub path, e.g. "asrc/ch/dalbenex" */
	public String getSubPathWithLocation() {
		return fSubPath.isEmpty() ? fLocation : fLocation + '/' + fSubPath;
	}

	/** @return the parent package, null for the default package */
	@CheckForNull
	public Package getParent() {
		if (fSubPath.isEmpty()) {
			return null;
		}
		int lastSlash = fSubPath.lastIndexOf('/');
		return new Package(fScope, fLocation, lastSlash < 0 ? "" : fSubPath.substring(0, lastSlash));
	}

	/** @return the default package of the same resource folder */
	public Package toDefaultPackage() {
		return fSubPath.isEmpty() ? this : new Package(fScope, fLocation, "");
	}

	@Override
	public int hashCode() {
		return (fScope.hashCode() * 31 + fLocation.hashCode()) * 31 + fSubPath.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Package)) {
			return false;
		}
		Package other = (Package) obj;
		return fScope.equals(other.fScope) && fLocation.equals(other.fLocation) && fSubPath.equals(other.fSubPath);
	}

	@Override
	public String toString() {
		return fScope.getName() + '/' + getSubPathWithLocation();
	}
}
