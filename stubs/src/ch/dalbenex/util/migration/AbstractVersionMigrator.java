/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.migration;

/**
 * A migrator that keeps its source and target version.
 */
public abstract class AbstractVersionMigrator<V, S> implements IVersionMigrator<V, S> {

	private final V fSourceVersion;
	private final V fTargetVersion;

	protected AbstractVersionMigrator(V sourceVersion, V targetVersion) {
		fSourceVersion = sourceVersion;
		fTargetVersion = targetVersion;
	}

	@Override
	public V getSourceVersion() {
		return fSourceVersion;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + fSourceVersion + " -> " + fTargetVersion;
	}
}
