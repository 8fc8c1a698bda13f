/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.preference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * The template folders of a project, as project-relative paths in their order. A value.
 */
public final class TemplatePaths {

	private final List<IPath> fPaths;

	public TemplatePaths(List<IPath> paths) {
		fPaths = Collections.unmodifiableList(new ArrayList<>(paths));
	}

	/** @return the project-relative paths of the template folders (unmodifiable) */
	public List<IPath> getPaths() {
		return fPaths;
	}

	@Override
	public int hashCode() {
		return fPaths.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TemplatePaths)) {
			return false;
		}
		return fPaths.equals(((TemplatePaths) obj).fPaths);
	}

	@Override
	public String toString() {
		return fPaths.toString();
	}
}
