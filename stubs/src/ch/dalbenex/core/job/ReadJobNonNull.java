/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read job with a result. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.select.ISelectable;

/**
 * A read job whose result is never null. Subclasses implement {@link #doExecuteOn(ISelectable)}.
 */
public abstract class ReadJobNonNull<T> extends AbstractReadJob {

	public ReadJobNonNull() {
		this(false);
	}

	public ReadJobNonNull(boolean cacheable) {
		super(cacheable);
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
}
