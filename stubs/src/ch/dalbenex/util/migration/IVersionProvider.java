/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.migration;

/**
 * Reads the version of a subject.
 */
public interface IVersionProvider<V, S> {

	V getVersion(S subject) throws MigrationException;
}
