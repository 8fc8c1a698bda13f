/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a token of a selector expression. */
package ch.dalbenex.core.selector.token;

/** A token of a selector expression that stands for an instance (adapter type of editor selections). */
public interface IInstanceToken {
	// the plug-in uses the type only
}
