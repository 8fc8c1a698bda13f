/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read job with a result. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.select.ISelectable;

/**
 * A read job whose result is never null. Subclasses implement {@link #doExecuteOn(ISelectable)}. Jobs with the same
 * query should be equal (override {@link #equals(Object)} and {@link #calculateHashCode()}), so results may be cached
 * for cacheable jobs; the default is identity.
 */
public abstract class ReadJobNonNull<T> {

	private final boolean fCacheable;

	public ReadJobNonNull() {
		this(false);
	}

	public ReadJobNonNull(boolean cacheable) {
		fCacheable = cacheable;
	}

	/** Runs the query on the view. Called by executors only. */
	protected abstract T doExecuteOn(ISelectable selectable);

	/**
	 * Runs the job on the view; the entry point for executors.
	 * 
	 * @throws IllegalStateException
	 *            if the job returns null
	 */
	public final T executeOn(ISelectable selectable) {
		T result = doExecuteOn(selectable);
		if (result == null) {
			throw new IllegalStateException("Read job returned null: " + getClass().getName());
		}
		return result;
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
