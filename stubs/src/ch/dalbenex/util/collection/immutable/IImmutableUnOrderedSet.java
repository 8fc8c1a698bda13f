/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection.immutable;

import ch.dalbenex.util.collection.IUnOrderedSet;

/**
 * An unordered set that cannot be changed.
 */
public interface IImmutableUnOrderedSet<T> extends IUnOrderedSet<T> {
}
