/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: integer attribute values. */
package ch.dalbenex.core.model.aspects.impl;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;

import javax.annotation.CheckForNull;

/** Integer attribute values are literals with the decimal number. */
public final class IntegerLiteralAspect {

	public static final IntegerLiteralAspect INSTANCE = new IntegerLiteralAspect();

	private IntegerLiteralAspect() {
		// singleton
	}

	/** @return the number of the literal, null if the node is no literal or no number */
	@CheckForNull
	public Integer getValue(@CheckForNull INode node) {
		if (!(node instanceof Literal)) {
			return null;
		}
		try {
			return Integer.valueOf(node.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
