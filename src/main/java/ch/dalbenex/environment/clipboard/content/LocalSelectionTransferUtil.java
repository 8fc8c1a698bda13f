/*
 * Static helpers around JFace's local selection transfer. setSelection wraps any object in a
 * one-element structured selection and stamps the current time. getSelection reads it back as the
 * requested class or null, and isSupported reports whether any offered clipboard data type belongs
 * to that transfer.
 */
package ch.dalbenex.environment.clipboard.content;

import ch.dalbenex.environment.util.EnvironmentUtil;

import java.util.Arrays;

import javax.annotation.CheckForNull;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.TransferData;

public class LocalSelectionTransferUtil {
	public static final LocalSelectionTransfer TRANSFER = LocalSelectionTransfer.getTransfer();
	public static final TransferData DATATYPE = TRANSFER.getSupportedTypes()[0];

	public static void setSelection(Object obj) {
		TRANSFER.setSelection(new StructuredSelection(obj));
		TRANSFER.setSelectionSetTime(System.currentTimeMillis());
	}

	@CheckForNull
	public static <T> T getSelection(Class<T> klass) {
		return EnvironmentUtil.getObjectFromSelectionOrNull(LocalSelectionTransferUtil.TRANSFER.getSelection(), klass);
	}

	public static boolean isSupported(TransferData... dataTypes) {
		return isSupported(Arrays.asList(dataTypes));
	}

	public static boolean isSupported(Iterable<? extends TransferData> dataTypes) {
		// Returns on the first supported type; an empty list gives false.
		for (TransferData dataType : dataTypes) {
			if (TRANSFER.isSupportedType(dataType)) {
				return true;
			}
		}
		return false;
	}
}
