/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: gives read sessions. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.resourcepool.IResourceScopeListener;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.listener.IListenerHandle;

public interface IReadSessionProvider<T extends IReadSession> {

	T getReadSession(IResourceScope scope) throws UnknownScopeException;

	T getReadSession(ISessionContext sessionContext) throws UnknownScopeException;

	T getReadSessionGlobal();

	IListenerHandle addResourceScopeListener(IResourceScopeListener listener);
}
