/*
 * Connects the application's job undo operations to the workbench operation history. register
 * wraps each IJobUndoOperation in an EclipseJobUndoOperation and tags it with undo contexts that a
 * visitor derives from its edit contexts. Every kind of edit context adds the shared global
 * context, so every registered operation can be found under it. undo and redo search the contexts
 * derived from the global edit context for a wrapper equal to a freshly built one, then ask the
 * history to run it. pruneHistory removes and disposes the operations of one edit context.
 */
package ch.dalbenex.environment.undo;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.core.undo.IEditContextVisitor;
import ch.dalbenex.core.undo.IJobOperationHistory;
import ch.dalbenex.core.undo.IJobUndoOperation;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.undo.ScopeEditContext;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.ObjectUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.ui.PlatformUI;

public class EclipseJobOperationHistory implements IJobOperationHistory {

	/**
	 * One context shared by every registered operation. It matches any DalbenexUndoContext whose
	 * set holds GlobalEditContext.DEFAULT.
	 */
	private static final DalbenexUndoContext GLOBAL_EDIT_CONTEXT = new DalbenexUndoContext(GlobalEditContext.DEFAULT);
	
	private final IOperationHistory fOperationHistory;

	public EclipseJobOperationHistory() {
		// Uses the workbench's own operation history, so operations registered here sit in the
		// same history as other workbench operations.
		fOperationHistory = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
	}

	public void register(final Set<IEditContext> editContexts, final IJobUndoOperation operation) {
		fOperationHistory.add(createOperation(editContexts, operation));
	}

	private static EclipseJobUndoOperation createOperation(final Set<? extends IEditContext> editContexts, final IJobUndoOperation operation) {
		final Set<IUndoContext> contexts = getUndoContexts(editContexts);
		return new EclipseJobUndoOperation(operation, contexts);
	}

	private static Set<IUndoContext> getUndoContexts(final Set<? extends IEditContext> editContexts) {
		final Set<IUndoContext> result = new HashSet<IUndoContext>();
		for (final IEditContext editContext : editContexts) {
			// The visitor picks contexts by edit-context kind. Duplicates collapse in the HashSet,
			// because DalbenexUndoContext equality compares edit-context sets.
			editContext.accept(new IEditContextVisitor<NoResult>() {
				
				public NoResult visit(final GlobalEditContext globalEditContext) {
					// Global and scope edits also join the workbench's own undo context, so they
					// appear in its history.
					result.add(PlatformUI.getWorkbench().getOperationSupport().getUndoContext());
					result.add(GLOBAL_EDIT_CONTEXT);
					return NoResult.NO_RESULT;
				}
				
				public NoResult visit(final ScopeEditContext scopeEditContext) {
					result.add(PlatformUI.getWorkbench().getOperationSupport().getUndoContext());
					result.add(new DalbenexUndoContext(scopeEditContext));
					result.add(GLOBAL_EDIT_CONTEXT);
					return NoResult.NO_RESULT;
				}
				
				public NoResult visit(final RootResourceEditContext rootResourceEditContext) {
					// A root-resource edit is not put in the workbench context. It is also tagged
					// with a context for its scope, so pruning that scope reaches it.
					result.add(new DalbenexUndoContext(rootResourceEditContext));
					result.add(GLOBAL_EDIT_CONTEXT);
					result.add(new DalbenexUndoContext(new ScopeEditContext(rootResourceEditContext.getScope())));
					return NoResult.NO_RESULT;
				}
			});
		}
		return result;
	}

	public void pruneScope(final IResourceScope scope) {
		pruneHistory(new ScopeEditContext(scope));
	}

	public void pruneHistory(final IEditContext editContext) {
		// Replacing an operation with an empty array removes it from the history.
		for (final IUndoableOperation operation : fOperationHistory.getUndoHistory(new DalbenexUndoContext(editContext))) {
			fOperationHistory.replaceOperation(operation, UndoUtil.EMPTY_OPERATIONS_REPLACEMENT);
		}
		// Disposes both the undo and the redo operations of this context, without removing the
		// context from operations that keep it.
		fOperationHistory.dispose(new DalbenexUndoContext(editContext), true, true, false);
	}

	@CheckForNull
	public IJobUndoOperation getLastOperation(final Set<IEditContext> editContexts) {
		// One context over all the given edit contexts, so the history returns the latest undoable
		// operation that matches any of them.
		final IUndoableOperation operation = fOperationHistory.getUndoOperation(new DalbenexUndoContext(editContexts));
		final EclipseJobUndoOperation eclipseOperation = ObjectUtil.castOrNull(operation, EclipseJobUndoOperation.class);
		// Null both when the history has no operation and when its latest one is not one of these
		// wrappers. The wrapped result can still be null if it was reclaimed.
		if (eclipseOperation == null) {
			return null;
		}
		return eclipseOperation.getWrappedOperation();
	}

	@CheckForNull
	private EclipseJobUndoOperation findEclipseOperation(final Set<? extends IEditContext> editContexts, final IJobUndoOperation operation) {
		// A throwaway wrapper, used only for comparison. Equality holds when both wrap the same
		// IJobUndoOperation.
		final EclipseJobUndoOperation operationToFind = createOperation(editContexts, operation);
		// For each context, the undo history is searched before the redo history, and the first
		// match wins.
		for (final IUndoContext undoContext : operationToFind.getContexts()) {
			EclipseJobUndoOperation eclipseOperation = findOperation(operationToFind, fOperationHistory.getUndoHistory(undoContext));
			if (eclipseOperation != null) {
				return eclipseOperation;
			}
			eclipseOperation = findOperation(operationToFind, fOperationHistory.getRedoHistory(undoContext));
			if (eclipseOperation != null) {
				return eclipseOperation;
			}
		}
		return null;
	}

	@CheckForNull
	private static EclipseJobUndoOperation findOperation(final EclipseJobUndoOperation operationToFind,
			final IUndoableOperation[] history) {
		for (final IUndoableOperation operation : history) {
			final EclipseJobUndoOperation eclipseOperation = ObjectUtil.castOrNull(operation, EclipseJobUndoOperation.class);
			// operationToFind is never null here, so a null cast result simply compares unequal.
			if (operationToFind.equals(eclipseOperation)) {
				return eclipseOperation;
			}
		}
		return null;
	}

	public void undo(final IJobUndoOperation operation) {
		// Searching with the global edit context covers every registered operation, since each one
		// carries the global context.
		final EclipseJobUndoOperation eclipseOperation = findEclipseOperation(Collections.singleton(GlobalEditContext.DEFAULT), operation);
		if (eclipseOperation == null) {
			// no longer available
			return;
		}
		try {
			fOperationHistory.undoOperation(eclipseOperation, null, null);
		} catch (final ExecutionException e) {
			// The checked exception is rethrown unchecked, since the method declares none.
			throw new RuntimeException(e);
		}
	}

	public void redo(final IJobUndoOperation operation) {
		final EclipseJobUndoOperation eclipseOperation = findEclipseOperation(Collections.singleton(GlobalEditContext.DEFAULT), operation);
		if (eclipseOperation == null) {
			// no longer available
			return;
		}
		try {
			fOperationHistory.redoOperation(eclipseOperation, null, null);
		} catch (final ExecutionException e) {
			throw new RuntimeException(e);
		}
	}
}
