/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

/** A reference to a cached colour. The plug-in only preloads the class. */
public class ColorReference {
	// the plug-in uses the type only
}
