/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: collects the dependencies of read jobs. */
package ch.dalbenex.core.dependency;

/** Collects the dependencies recorded while read jobs run. */
public interface IDependencyCollector {

	void add(IDependency dependency);

	/** No more dependencies follow; the collector starts watching what it collected. */
	void close(IDependencyFactory dependencyFactory);
}
