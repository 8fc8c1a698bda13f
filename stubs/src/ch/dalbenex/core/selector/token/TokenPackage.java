/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: constants of the token model (own, fixed GUIDs). */
package ch.dalbenex.core.selector.token;

import ch.dalbenex.core.Resource;

/**
 * The resources of the selector token model used by the plug-in.
 */
public final class TokenPackage {

	private TokenPackage() {
		// prevent instantiation
	}

	/** The type of function call elements. */
	public static final Resource FunctionToken = new Resource("2a5d4500-3ff1-38f0-bde6-94182b152364");

	public static final Resource FunctionToken_virtual = new Resource("4851f193-58a2-3fd8-b131-5d19df5ec45f");
}
