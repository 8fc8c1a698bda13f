/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.preference;

import ch.dalbenex.core.scope.IResourceScope;

import java.util.ArrayList;
import java.util.List;

/**
 * Resolves the built-in ids of a project's settings to the scopes of the built-in models.
 */
public final class BuiltinResolver {

	/** Told about each built-in id that no bundle contributes. */
	public interface IMissingBuiltinHandler {

		IMissingBuiltinHandler IGNORE = new IMissingBuiltinHandler() {
			@Override
			public void handleMissingDependency(String builtinId) {
				// ignored
			}
		};

		void handleMissingDependency(String builtinId);
	}

	private BuiltinResolver() {
	}

	/**
	 * @return the scopes of the given built-in ids, in their order; the handler is told about each id the pool does
	 *         not know, which is left out
	 */
	public static List<IResourceScope> resolve(IBuiltinModelPool pool, Iterable<String> builtinIds,
			IMissingBuiltinHandler handler) {
		List<IResourceScope> scopes = new ArrayList<>();
		for (String id : builtinIds) {
			IResourceScope scope = pool.getByIdOrNull(id);
			if (scope == null) {
				handler.handleMissingDependency(id);
			} else if (!scopes.contains(scope)) {
				scopes.add(scope);
			}
		}
		return scopes;
	}
}
