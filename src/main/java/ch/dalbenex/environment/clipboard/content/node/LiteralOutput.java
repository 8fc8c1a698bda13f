/*
 * Wraps a single literal as clipboard output. It stores the literal as given and returns it
 * unchanged.
 */
package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.core.Literal;
import ch.dalbenex.environment.clipboard.IClipboardOutput;

public class LiteralOutput implements IClipboardOutput {
	
	private final Literal fLiteral;

	public LiteralOutput(Literal literal) {
		fLiteral = literal;
	}

	public Literal getLiteral() {
		return fLiteral;
	}
}
