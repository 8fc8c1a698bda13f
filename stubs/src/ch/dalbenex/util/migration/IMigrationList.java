/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.migration;

/**
 * Brings a subject to the current version, step by step.
 */
public interface IMigrationList<V, S> {

	/**
	 * @return the migrated subject
	 */
	S migrate(S subject) throws MigrationException;
}
