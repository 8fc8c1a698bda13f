/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

/**
 * Gives the single content (one element) of a context and tells listeners when it changes.
 */
public interface ISingleContentProvider<C, D> {

	boolean exists(C context);
}
