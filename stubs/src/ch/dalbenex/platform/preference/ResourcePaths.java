/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.preference;

import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.collection.OrderedSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * The model side of a project's settings: the resource folders (project-relative paths, in their order) and the ids of
 * the built-in models the project depends on. Equal to another with the same folders and built-ins in the same order.
 */
public final class ResourcePaths {

	private final OrderedSet<IPath> fPaths;

	private final List<String> fBuiltins;

	public ResourcePaths(Iterable<IPath> paths, List<String> builtins) {
		fPaths = new OrderedSet<>(paths);
		fBuiltins = new ArrayList<>(builtins);
	}

	/** @return the project-relative paths of the resource folders */
	public IOrderedSet<IPath> getPaths() {
		return fPaths;
	}

	/** Adds a resource folder at the end (no effect if it is there already). */
	public void add(IPath path) {
		fPaths.add(path);
	}

	/** @return the ids of the built-in models (unmodifiable) */
	public List<String> getBuiltins() {
		return Collections.unmodifiableList(fBuiltins);
	}

	public void setBuiltins(List<String> builtins) {
		List<String> copy = new ArrayList<>(builtins);
		fBuiltins.clear();
		fBuiltins.addAll(copy);
	}

	@Override
	public int hashCode() {
		return 31 * fPaths.asUnmodifiableList().hashCode() + fBuiltins.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ResourcePaths)) {
			return false;
		}
		ResourcePaths other = (ResourcePaths) obj;
		return fPaths.asUnmodifiableList().equals(other.fPaths.asUnmodifiableList()) && fBuiltins.equals(other.fBuiltins);
	}

	@Override
	public String toString() {
		return "paths " + fPaths.asUnmodifiableList() + ", builtins " + fBuiltins;
	}
}
