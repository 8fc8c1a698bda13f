/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import java.util.List;

/**
 * Decides which resources a cache keeps when nobody uses them any more.
 */
public interface ICachingStrategy {

	/** The resource of the descriptor is in use (again): it is no candidate for destruction. */
	void acquired(Object descriptor);

	/**
	 * The resource of the descriptor is used by nobody now.
	 * 
	 * @return the descriptors of the unused resources that are to be destroyed now
	 */
	List<Object> released(Object descriptor);

	/** Forgets all resources (the cache is disposed). */
	void clear();
}
