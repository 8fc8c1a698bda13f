/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a job that changes the model. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.update.IModifiable;

import javax.annotation.CheckForNull;

/**
 * A job that changes the model inside one transaction. Subclasses implement {@link #doExecuteOn(IModifiable)}. The
 * name labels the change (e.g. in the undo menu).
 */
public abstract class WriteJob<T> {

	private static final String DEFAULT_NAME = "Model change";

	private final String fName;

	public WriteJob() {
		this(DEFAULT_NAME);
	}

	public WriteJob(String name) {
		fName = name;
	}

	public String getName() {
		return fName;
	}

	/** Changes the model through the modifiable. Called by executors only. */
	@CheckForNull
	protected abstract T doExecuteOn(IModifiable modifiable);

	/** Runs the job on the modifiable; the entry point for executors (inside a transaction). */
	@CheckForNull
	public final T executeOn(IModifiable modifiable) {
		return doExecuteOn(modifiable);
	}

	@Override
	public String toString() {
		return fName;
	}
}
