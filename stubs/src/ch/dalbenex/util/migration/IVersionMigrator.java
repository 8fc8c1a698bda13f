/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.migration;

/**
 * Migrates a subject from one version to the next.
 */
public interface IVersionMigrator<V, S> {

	/**
	 * @return the migrated subject
	 */
	S migrate(S subject) throws MigrationException;

	V getSourceVersion();
}
