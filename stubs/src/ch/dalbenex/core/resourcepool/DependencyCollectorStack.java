/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the collectors of nested read jobs. */
package ch.dalbenex.core.resourcepool;

/**
 * The dependency collectors of the read jobs running nested in one another, per thread. The stand-in's read jobs
 * collect no dependencies, so it holds none.
 */
public class DependencyCollectorStack {
	// the plug-in uses the type only
}
