/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.migration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Chains migrators: reads the subject's version and applies the migrator starting at that version until the
 * current version is reached.
 */
public final class MigrationList<V extends Comparable<? super V>, S> implements IMigrationList<V, S> {

	private final IVersionProvider<V, S> fVersionProvider;
	private final V fOldestSupported;
	private final V fCurrent;
	private final List<IVersionMigrator<V, S>> fMigrators;

	private MigrationList(IVersionProvider<V, S> versionProvider, V oldestSupported, V current,
			Collection<? extends IVersionMigrator<V, S>> migrators) {
		fVersionProvider = versionProvider;
		fOldestSupported = oldestSupported;
		fCurrent = current;
		fMigrators = new ArrayList<>(migrators);
	}

	/**
	 * @param oldestSupported subjects older than this cannot be migrated
	 * @param current the version the migration ends at
	 * @param migrators in any order
	 */
	public static <V extends Comparable<? super V>, S> IMigrationList<V, S> create(IVersionProvider<V, S> versionProvider,
			V oldestSupported, V current, Collection<? extends IVersionMigrator<V, S>> migrators) {
		return new MigrationList<>(versionProvider, oldestSupported, current, migrators);
	}

	@Override
	public S migrate(S subject) throws MigrationException {
		S migrated = subject;
		V version = fVersionProvider.getVersion(migrated);
		int steps = 0;
		while (!fCurrent.equals(version)) {
			if (version.compareTo(fOldestSupported) < 0) {
				throw new MigrationException("Version " + version + " is older than the oldest supported " + fOldestSupported);
			}
			if (steps++ > fMigrators.size()) {
				throw new MigrationException("Migration does not reach version " + fCurrent + " (stuck at " + version + ")");
			}
			IVersionMigrator<V, S> migrator = findMigrator(version);
			migrated = migrator.migrate(migrated);
			version = fVersionProvider.getVersion(migrated);
		}
		return migrated;
	}

	private IVersionMigrator<V, S> findMigrator(V version) throws MigrationException {
		for (IVersionMigrator<V, S> migrator : fMigrators) {
			if (migrator.getSourceVersion().equals(version)) {
				return migrator;
			}
		}
		throw new MigrationException("No migration from version " + version);
	}
}
