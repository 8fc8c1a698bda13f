/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * The outcome of a computation that failed.
 */
public class ThrowableResult<T, E extends Throwable> implements IThrowableResult<T, E> {

	private final E fThrowable;

	public ThrowableResult(E throwable) {
		fThrowable = throwable;
	}

	@Override
	public T getOrThrow() throws E {
		throw fThrowable;
	}
}
