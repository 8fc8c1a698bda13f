/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears that a dependency became invalid. */
package ch.dalbenex.core.dependency;

public interface IInvalidationDependencyListener extends IDependencyListener {

	/** The dependency can no longer be tracked (e.g. its scope was removed); it will not be reported again. */
	void dependencyInvalid(IInvalidationPath invalidationPath);
}
