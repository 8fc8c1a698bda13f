/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.util;

/** Cancelled when a progress monitor is. The plug-in only preloads the class. */
public class ProgressMonitorCancelStatus {
	// the plug-in uses the type only
}
