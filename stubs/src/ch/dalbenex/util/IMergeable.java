/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * Something that can take in the content of another one of its kind.
 */
public interface IMergeable<T> {

	void merge(T other);
}
