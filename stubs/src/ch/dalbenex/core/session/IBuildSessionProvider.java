/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: gives build sessions. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;

public interface IBuildSessionProvider {

	/** A build begins; build sessions see the state of now until {@link #leaveBuild()}. */
	void enterBuild();

	void leaveBuild();

	IBuildSession createBuildSession(IResourceScope scope) throws UnknownScopeException;
}
