/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears that a scope's classes changed. */
package ch.dalbenex.core.classloader;

/** Hears that the Java classes of a scope changed; the stand-in's classes never change. */
public interface IClassChangeListener {
	// the plug-in uses the type only
}
