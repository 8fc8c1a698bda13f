/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

/**
 * Finds the context whose content (by a content provider) holds an element: the reverse of the content provider.
 */
public interface IContentContextFinder<C, D> {
	// the plug-in uses the type only
}
