/*
 * Immutable clipboard output holding one text; DefaultClipboardFormatProvider converts it to plain
 * text or a literal list.
 */
package ch.dalbenex.environment.clipboard.content;

import ch.dalbenex.environment.clipboard.IClipboardOutput;

public class TextOutput implements IClipboardOutput {

	private final String fText;

	public TextOutput(String text) {
		fText = text;
	}

	public String getText() {
		return fText;
	}

}
