/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

import ch.dalbenex.util.listener.IListenerHandle;

/**
 * Gives the content (the elements) of a context and tells listeners when it changes.
 * 
 * @param <C>
 *           the context
 * @param <D>
 *           the elements of the content
 */
public interface IContentProvider<C, D> {

	IListenerHandle addContentChangeListener(IContentChangeListener<? super C, ? super D> listener);

	Iterable<D> getContent(C context);

	/** @return whether the context exists (has a content) */
	boolean exists(C context);

	void dispose();
}
