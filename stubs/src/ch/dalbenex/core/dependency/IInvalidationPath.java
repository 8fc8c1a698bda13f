/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: why a dependency became invalid. */
package ch.dalbenex.core.dependency;

/** Describes why a dependency became invalid. */
public interface IInvalidationPath {
	// description only
}
