/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: boolean attribute values. */
package ch.dalbenex.core.model.aspects.impl;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;

/** Boolean attribute values are the literals "true" and "false". */
public final class BooleanLiteralAspect {

	public static final INode FALSE = new Literal(Boolean.FALSE.toString());

	private BooleanLiteralAspect() {
		// constants only
	}
}
