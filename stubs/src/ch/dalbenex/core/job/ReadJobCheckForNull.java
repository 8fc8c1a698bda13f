/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read job with a nullable result. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.select.ISelectable;

import javax.annotation.CheckForNull;

/**
 * A read job whose result may be null. Subclasses implement {@link #doExecuteOn(ISelectable)}. Jobs with the same query
 * should be equal (override {@link #equals(Object)} and {@link #calculateHashCode()}); the default is identity.
 */
public abstract class ReadJobCheckForNull<T> {

	private final boolean fCacheable;

	public ReadJobCheckForNull() {
		this(false);
	}

	public ReadJobCheckForNull(boolean cacheable) {
		fCacheable = cacheable;
	}

	/** Runs the query on the view. Called by executors only. */
	@CheckForNull
	protected abstract T doExecuteOn(ISelectable selectable);

	/** Runs the job on the view; the entry point for executors. */
	@CheckForNull
	public final T executeOn(ISelectable selectable) {
		return doExecuteOn(selectable);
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
