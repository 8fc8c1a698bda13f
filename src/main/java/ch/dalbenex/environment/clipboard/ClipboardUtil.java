/*
 * Clears the clipboard through a temporary Clipboard that is created and disposed.
 */
package ch.dalbenex.environment.clipboard;

public final class ClipboardUtil {

	private ClipboardUtil() {
	}

	public static void clear() {
		final Clipboard clipboard = new Clipboard();
		clipboard.clear();
		clipboard.dispose();
	}

}
