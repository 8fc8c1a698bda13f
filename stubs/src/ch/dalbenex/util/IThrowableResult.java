/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * The outcome of a computation: a value or the exception it failed with.
 */
public interface IThrowableResult<T, E extends Throwable> {

	/**
	 * @return the value; throws the exception if the computation failed
	 */
	T getOrThrow() throws E;
}
