/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a function call token. */
package ch.dalbenex.core.selector.token;

import ch.dalbenex.core.INode;

import javax.annotation.CheckForNull;

/** A function call in a selector expression. */
public interface IFunctionToken extends IInstanceToken {

	/** @return whether the call is virtual, null if not set */
	@CheckForNull
	Boolean getVirtual();

	/** @return the model element of the token */
	INode getElementId();
}
