/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

/** A reference to a cached font. The plug-in only preloads the class. */
public class FontReference {
	// the plug-in uses the type only
}
