/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: makes indexes of a kind. */
package ch.dalbenex.core.index;

/**
 * The factory of an index kind.
 * 
 * @param <A>
 *           what the index is built from
 * @param <C>
 *           the change description of the index
 * @param <I>
 *           the index
 */
public interface IIndexFactory<A, C extends IIndexChange, I extends IIndex<C>> {
	// the plug-in uses the type only
}
