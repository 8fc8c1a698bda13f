/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: describes a change of an index. */
package ch.dalbenex.core.index;

/** Describes how an index of the pool changed. */
public interface IIndexChange {
	// each index defines its own change description
}
