/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: what the read jobs share. */
package ch.dalbenex.core.job;

/**
 * A read job. Jobs with the same query should be equal (override {@link #equals(Object)} and
 * {@link #calculateHashCode()}), so results may be cached for cacheable jobs; the default is identity.
 */
public abstract class AbstractReadJob {

	private final boolean fCacheable;

	protected AbstractReadJob(boolean cacheable) {
		fCacheable = cacheable;
	}

	/** @return whether the result may be cached (for an unchanged model) */
	public boolean isCacheable() {
		return fCacheable;
	}

	/** @return the hash code of the job; consistent with {@link #equals(Object)} */
	protected int calculateHashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public int hashCode() {
		return calculateHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}
}
