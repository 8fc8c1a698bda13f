/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

/** A reference to an image the workbench shares. The plug-in only preloads the class. */
public class PlatformImageReference {
	// the plug-in uses the type only
}
