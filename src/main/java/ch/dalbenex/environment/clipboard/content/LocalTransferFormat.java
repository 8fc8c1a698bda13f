/*
 * Base for clipboard formats carried by JFace's local selection transfer rather than a native
 * type; subclasses only decide how to build their data from the transferred object, and may return
 * null.
 */
package ch.dalbenex.environment.clipboard.content;

import ch.dalbenex.environment.clipboard.Format;
import ch.dalbenex.environment.clipboard.IClipboardData;
import ch.dalbenex.environment.clipboard.IClipboardInput;

import javax.annotation.CheckForNull;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.Transfer;

public abstract class LocalTransferFormat<T extends IClipboardInput & IClipboardData<T>> extends Format<T> {

	protected LocalTransferFormat() {
		super(LocalSelectionTransfer.getTransfer());
	}

	@Override
	@CheckForNull
	abstract public T createData(Transfer transfer, Object transferData);
}
