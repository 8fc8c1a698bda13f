/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

/** Told when an element is added to or removed from the content of a context. */
public interface IContentChangeListener<C, D> {

	void dataAdded(C context, D data);

	void dataRemoved(C context, D data);
}
