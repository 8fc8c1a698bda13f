/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read job with a nullable result. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.select.ISelectable;

import javax.annotation.CheckForNull;

/**
 * A read job whose result may be null. Subclasses implement {@link #doExecuteOn(ISelectable)}.
 */
public abstract class ReadJobCheckForNull<T> extends AbstractReadJob {

	public ReadJobCheckForNull() {
		this(false);
	}

	public ReadJobCheckForNull(boolean cacheable) {
		super(cacheable);
	}

	/** Runs the query on the view. Called by executors only. */
	@CheckForNull
	protected abstract T doExecuteOn(ISelectable selectable);

	/** Runs the job on the view; the entry point for executors. */
	@CheckForNull
	public final T executeOn(ISelectable selectable) {
		return doExecuteOn(selectable);
	}
}
