/*
 * A single shared format for plain text, placed on the clipboard through SWT's text transfer, or
 * through EmptyStringTransfer when the text is empty.
 */
package ch.dalbenex.environment.clipboard.content;

import ch.dalbenex.environment.clipboard.Format;

import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class StringDataFormat extends Format<StringData> {
	public static final StringDataFormat INSTANCE = new StringDataFormat();

	private StringDataFormat() {
		super(TextTransfer.getInstance());
	}

	@Override
	public Transfer[] getTransfers() {
		return new Transfer[] { TextTransfer.getInstance(), EmptyStringTransfer.getInstance() };
	}

	@Override
	public Transfer getTransfer(StringData content) {
		// Empty text goes to the dedicated empty-string transfer; reading that back yields "", so
		// createData gives an empty StringData.
		if (content.toPlatformText().isEmpty()) {
			return EmptyStringTransfer.getInstance();
		} else {
			return super.getTransfer(content);
		}
	}


	@Override
	public StringData createData(Transfer transfer, Object transferData) {
		return StringData.fromPlatform(transferData.toString());
	}

}
