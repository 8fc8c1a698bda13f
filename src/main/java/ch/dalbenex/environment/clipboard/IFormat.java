/*
 * Declares a clipboard format: its SWT transfers, the transfer for given data, and data creation
 * that may yield null.
 */
package ch.dalbenex.environment.clipboard;

import javax.annotation.CheckForNull;

import org.eclipse.swt.dnd.Transfer;

public interface IFormat<D extends IClipboardData<D>> {

    Transfer[] getTransfers();

    Transfer getTransfer(D data);

    @CheckForNull
    D createData(Transfer transfer, Object object);

}
