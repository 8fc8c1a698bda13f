/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears that read data changed. */
package ch.dalbenex.core.dependency;

public interface IDependencyListener {

	/** Data a read job read have changed: the result may be out of date. */
	void dependencyChanged();
}
