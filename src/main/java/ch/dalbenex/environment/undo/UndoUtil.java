/*
 * Clears a context's undo and redo histories from the workbench history. Each operation is
 * removed, and then every other context it carried is cleared in turn. The workbench's own undo
 * context and the context being cleared are skipped, so the recursion leaves the general workbench
 * history alone and does not restart on its starting context.
 */
package ch.dalbenex.environment.undo;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.operations.IWorkbenchOperationSupport;

public class UndoUtil {

	public static void pruneUndoHistory(final IUndoContext context) {
		final IWorkbenchOperationSupport operationSupport = PlatformUI.getWorkbench().getOperationSupport();
		final IOperationHistory operationHistory = operationSupport.getOperationHistory();
		for (final IUndoableOperation undo : operationHistory.getUndoHistory(context)) {
			clearOperation(operationSupport, undo, context);
		}
		for (final IUndoableOperation redo : operationHistory.getRedoHistory(context)) {
			clearOperation(operationSupport, redo, context);
		}
	}

	private static void clearOperation(final IWorkbenchOperationSupport operationSupport, final IUndoableOperation undo,
			final IUndoContext localContext) {
		// Contexts are read before the operation is removed, so the recursion knows which other
		// contexts to clear.
		final IUndoContext[] contexts = undo.getContexts();
		operationSupport.getOperationHistory().replaceOperation(undo,
				UndoUtil.EMPTY_OPERATIONS_REPLACEMENT);
		// prune the generic contexts recursively
		for (final IUndoContext context : contexts) {
			// Both checks compare by identity, not with matches or equals.
			if (context != operationSupport.getUndoContext() && context != localContext) {
				pruneUndoHistory(context);
			}
		}
	}

	/**
	 * Passing this empty array to replaceOperation removes the operation without putting anything
	 * in its place.
	 */
	public static final IUndoableOperation[] EMPTY_OPERATIONS_REPLACEMENT = new IUndoableOperation[0];

}
