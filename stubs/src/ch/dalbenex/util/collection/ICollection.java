/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.Collection;

/**
 * Root of the library's collection interfaces; a plain {@link Collection}.
 */
public interface ICollection<T> extends Collection<T> {
}
