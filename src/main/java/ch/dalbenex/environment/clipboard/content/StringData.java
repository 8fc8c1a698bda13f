/*
 * Holds clipboard text in platform line-separator form. The three factories differ in how line
 * breaks are mapped on the way in, and toDalbenexText maps platform separators back to \n. Any two
 * instances may be merged, joined by the platform separator.
 */
package ch.dalbenex.environment.clipboard.content;

import ch.dalbenex.environment.clipboard.IClipboardData;
import ch.dalbenex.environment.clipboard.IClipboardInput;
import ch.dalbenex.util.character.StringUtil;

public class StringData implements IClipboardData<StringData>, IClipboardInput {
	private String fData;

	private StringData(String data) {
		fData = data;
	}

	public static StringData fromPlatform(String data) {
		return new StringData(data);
	}

	public static StringData fromDalbenex(String data) {
		// Only \n is rewritten, so input that already uses another line ending keeps it.
		String platformData = data.replace("\n", StringUtil.PLATFORM_LINESEPARATOR);
		return new StringData(platformData);
	}

	public static StringData fromUnknown(String data) {
		String platformData = StringUtil.getNewLinePattern().matcher(data).replaceAll(StringUtil.PLATFORM_LINESEPARATOR);
		return new StringData(platformData);
	}

	@Override
	public void merge(StringData other) {
		fData = StringUtil.concat(fData, other.fData, StringUtil.PLATFORM_LINESEPARATOR);
	}

	@Override
	public boolean canMerge(StringData other) {
		return true;
	}

	public String toDalbenexText() {
		return fData.replace(StringUtil.PLATFORM_LINESEPARATOR, "\n");
	}

	public String toPlatformText() {
		return fData;
	}

	@Override
	public Object getTransferData() {
		return fData;
	}

}
