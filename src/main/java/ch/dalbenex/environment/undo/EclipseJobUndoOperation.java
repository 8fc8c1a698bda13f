/*
 * Wraps an IJobUndoOperation as a workbench undoable operation. The wrapped operation is held only
 * through a soft reference, so the garbage collector may reclaim it under memory pressure, and
 * undo and redo then show a dialog instead. execute does nothing and reports OK. Any failure in
 * undo or redo, including a reclaimed operation, sets a flag that makes canUndo and canRedo false
 * from then on. Equality compares the wrapped operations by identity.
 */
package ch.dalbenex.environment.undo;

import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.undo.IJobUndoOperation;
import ch.dalbenex.util.Assert;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class EclipseJobUndoOperation extends AbstractOperation {

	private final Reference<IJobUndoOperation> fOperation;
	/**
	 * Set on the first failed undo or redo and never cleared, so a failed wrapper stays disabled
	 * in the history.
	 */
	private boolean fFailed;
	
	public EclipseJobUndoOperation(final IJobUndoOperation operation, final Set<IUndoContext> contexts) {
		// The operation's name becomes the label the history shows.
		super(operation.getName());
		fOperation = new SoftReference<IJobUndoOperation>(operation);
		for (final IUndoContext context : contexts) {
			addContext(context);
		}
	}

	@Override
	public boolean canUndo() {
		return !fFailed;
	}
	
	@Override
	public boolean canRedo() {
		return !fFailed;
	}

	@Override
	public IStatus execute(final IProgressMonitor monitor, final IAdaptable info) {
		return Status.OK_STATUS;
	}
	
	@CheckForNull
	private IJobUndoOperation getOperation() {
		return fOperation.get();
	}

	@Override
	public IStatus undo(final IProgressMonitor monitor, @CheckForNull final IAdaptable info) throws ExecutionException {
		try {
			final IJobUndoOperation operation = getOperation();
			// A null operation means the soft reference was cleared.
			if (operation != null) {
				operation.undo();
				return Status.OK_STATUS;
			} else {
				showOperationNoLongerAvailableDialog(info);
			}
		} catch (final ResourcePoolException e) {
			// Resource-pool conflicts get a dialog, while any other exception is only logged. Both
			// fall through to the failure handling below.
			showOperationConflictingDialog(info, e);
		} catch (final Exception e) {
			Assert.logError(e);
		}
		// Reached on every path except success, including when the operation was reclaimed.
		fFailed = true;
		return Status.CANCEL_STATUS;
	}

	@Override
	public IStatus redo(final IProgressMonitor monitor, @CheckForNull final IAdaptable info) throws ExecutionException {
		try {
			final IJobUndoOperation operation = getOperation();
			if (operation != null) {
				operation.redo();
				return Status.OK_STATUS;
			} else {
				showOperationNoLongerAvailableDialog(info);
			}
		} catch (final ResourcePoolException e) {
			// Redo conflicts get the same kind of dialog as undo conflicts, with redo wording.
			MessageDialog.openInformation(getShell(info), "Redo not completed",
					"Operation could not completely be redone because a confliction model modification has been performed inbetween ("
							+ e.getMessage() + ").");
		} catch (final Exception e) {
			Assert.logError(e);
		}
		fFailed = true;
		return Status.CANCEL_STATUS;
	}

	private static void showOperationConflictingDialog(final IAdaptable info, final ResourcePoolException e) {
		MessageDialog.openInformation(getShell(info), "Undo not completed",
				"Operation could not completely be undone because a confliction model modification has been performed inbetween ("
						+ e.getMessage() + ").");
	}

	private static void showOperationNoLongerAvailableDialog(@CheckForNull final IAdaptable info) {
		MessageDialog.openInformation(getShell(info), "Operation no longer available",
				"Cannot process the operation as its data has been removed to save memory!");
	}

	private static Shell getShell(@CheckForNull final IAdaptable info) {
		if (info != null) {
			// A shell offered by the caller's info is preferred as the dialog parent.
			final Shell shell = info.getAdapter(Shell.class);
			if (shell != null) {
				return shell;
			}
		}
		// Falls back to the active shell, which SWT returns as null when none of the application's
		// shells is active.
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}

	@CheckForNull
	public IJobUndoOperation getWrappedOperation() {
		return fOperation.get();
	}

	@Override
	public int hashCode() {
		// Every instance shares one hash, which stays consistent with equals because equals also
		// requires the same class.
		return getClass().hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final EclipseJobUndoOperation other = (EclipseJobUndoOperation) obj;
		// compare the wrapped operations, each instance holds its own reference object
		final IJobUndoOperation operation = fOperation.get();
		// A reclaimed operation makes the wrapper unequal to everything but itself, so searches in
		// EclipseJobOperationHistory no longer find it.
		if (operation == null || operation != other.fOperation.get()) {
			return false;
		}
		return true;
	}

}
