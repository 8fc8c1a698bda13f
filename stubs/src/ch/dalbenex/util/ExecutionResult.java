/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * The outcome of a computation that succeeded.
 */
public class ExecutionResult<T, E extends Throwable> implements IThrowableResult<T, E> {

	private final T fValue;

	public ExecutionResult(T value) {
		fValue = value;
	}

	@Override
	public T getOrThrow() {
		return fValue;
	}
}
