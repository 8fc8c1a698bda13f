/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.preference;

import ch.dalbenex.core.scope.IResourceScope;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * The built-in models (read-only scopes contributed by bundles), known by their id: the scope name, e.g.
 * {@code ch.dalbenex.core}. A project names the built-ins it depends on in its settings ({@link ResourcePaths#getBuiltins()}).
 */
public interface IBuiltinModelPool {

	/** @return the scope of the built-in model with that id, or null if no bundle contributes it */
	@CheckForNull
	IResourceScope getByIdOrNull(String builtinId);

	/** @return the ids of the built-ins that a new project depends on */
	List<String> defaultRequirementIds();
}
