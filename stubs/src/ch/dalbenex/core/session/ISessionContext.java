/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what part of the pool a read session sees. */
package ch.dalbenex.core.session;

/**
 * The part of the pool a read session sees: everything ({@link GlobalSessionContext}) or one scope
 * ({@link ScopeSessionContext}). A value (map key).
 */
public interface ISessionContext {
	// value type; implementations define equals/hashCode
}
