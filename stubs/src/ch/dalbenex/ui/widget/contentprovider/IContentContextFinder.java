/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

import javax.annotation.CheckForNull;

/**
 * Finds the context whose content (by a content provider) holds an element: the reverse of the content provider.
 */
public interface IContentContextFinder<C, D> {

	Class<C> getContextType();

	Class<D> getDataType();

	IContentProvider<C, D> getContentProvider();

	/** @return the context whose content holds the element, or null */
	@CheckForNull
	C findContext(D data);
}
