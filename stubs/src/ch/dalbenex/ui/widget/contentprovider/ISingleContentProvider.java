/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

import ch.dalbenex.util.listener.IListenerHandle;

/**
 * Gives the single content (one element) of a context and tells listeners when it changes.
 */
public interface ISingleContentProvider<C, D> {

	IListenerHandle addContentChangeListener(ISingleContentChangeListener<? super C, ? super D> listener);

	D getContent(C context);

	boolean exists(C context);

	void dispose();
}
