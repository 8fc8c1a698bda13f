/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: scope helpers. */
package ch.dalbenex.core.scope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class ScopeUtil {

	private ScopeUtil() {
		// static only
	}

	/**
	 * Orders scopes for processing. The stand-in knows no dependencies between scopes, so it orders them by name, which
	 * gives a stable order.
	 */
	public static Iterable<IResourceScope> sortScopes(Collection<IResourceScope> scopes) {
		List<IResourceScope> result = new ArrayList<IResourceScope>(scopes);
		result.sort(Comparator.comparing(IResourceScope::getName));
		return result;
	}
}
