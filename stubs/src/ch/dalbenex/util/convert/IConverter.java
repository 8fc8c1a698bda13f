/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.convert;

/**
 * Converts a value into another.
 */
public interface IConverter<F, T> {

	T convert(F from);
}
