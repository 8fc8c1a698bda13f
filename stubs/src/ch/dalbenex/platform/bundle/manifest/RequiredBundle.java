/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.bundle.manifest;

import javax.annotation.CheckForNull;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * One clause of a {@code Require-Bundle} header: the symbolic name of the required bundle and its version range.
 */
public final class RequiredBundle {

	private final String fSymbolicName;

	@CheckForNull
	private final VersionRange fVersionRange;

	public RequiredBundle(String symbolicName, @CheckForNull VersionRange versionRange) {
		fSymbolicName = symbolicName;
		fVersionRange = versionRange;
	}

	public String getSymbolicName() {
		return fSymbolicName;
	}

	/** @return the range of the {@code bundle-version} attribute, or null if any version will do */
	@CheckForNull
	public VersionRange getVersionRange() {
		return fVersionRange;
	}

	@Override
	public String toString() {
		return fVersionRange == null ? fSymbolicName : fSymbolicName + ";bundle-version=\"" + fVersionRange + "\"";
	}
}
