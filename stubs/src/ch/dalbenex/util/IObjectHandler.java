/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * Handles one object and gives a result ({@link #NO_RESULT} when there is none).
 */
public interface IObjectHandler<T, R> {

	NoResult NO_RESULT = NoResult.NO_RESULT;

	R handleObject(T object);
}
