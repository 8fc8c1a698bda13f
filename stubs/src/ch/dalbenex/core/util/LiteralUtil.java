/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: literal values. */
package ch.dalbenex.core.util;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.model.aspects.impl.IntegerLiteralAspect;

import javax.annotation.CheckForNull;

public final class LiteralUtil {

	private LiteralUtil() {
		// static only
	}

	/** @return the text of the literal, null if the node is no literal */
	@CheckForNull
	public static String getStringValue(@CheckForNull INode node) {
		return node instanceof Literal ? node.toString() : null;
	}

	/** @return the number of the literal, null if the node is no literal or no number */
	@CheckForNull
	public static Integer getIntegerValue(@CheckForNull INode node) {
		return IntegerLiteralAspect.INSTANCE.getValue(node);
	}
}
