/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

/** Told when the single content of a context changes. */
public interface ISingleContentChangeListener<C, D> {

	void dataChanged(C context, D data);
}
