/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: data a read job depended on. */
package ch.dalbenex.core.dependency;

/** Data a read job read; when they change, whoever holds the dependency is told. */
public interface IDependency {
	// the dependency implementations define the tracking
}
