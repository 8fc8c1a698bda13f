/*
 * Forwards selection changes from the active editor of a given type to a single listener. An
 * EditorManager part listener, filtered by an EditorPartFilter, moves that listener onto each
 * matching editor that opens or activates and takes it off again when that editor deactivates or
 * closes. At most one selection provider carries the listener at a time, and
 * fSelectionChangeListenerHandle is the only way to detach it. setEnabled and dispose detach
 * everything, and setEnabled(true) hooks in again.
 */
package ch.dalbenex.environment.util.editor;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IDisposable;

public class ActiveEditorSelection implements IDisposable {


	/**
	 * Both handles start as DUMMY, so remove() can be called before anything has been hooked.
	 */
	private IListenerHandle fEditorListener = IListenerHandle.DUMMY;
	private IListenerHandle fSelectionChangeListenerHandle = IListenerHandle.DUMMY;
	/**
	 * The part whose provider currently carries the listener, so that events from other parts do
	 * not detach it.
	 */
	@CheckForNull
	private IWorkbenchPart fCurrentPart;
	private ISelectionChangedListener fSelectionChangeListener;
	private EditorManager fEditorManager;
	private EditorPartFilter fEditorFilter;
	private boolean fEnabled = true;

	public <T extends IEditorPart> ActiveEditorSelection(Class<T> pEditorType, ISelectionChangedListener pSelectionListener) {
		this(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), pEditorType, pSelectionListener);
	}

	public <T extends IEditorPart> ActiveEditorSelection(IWorkbenchWindow pWorkbenchWindow, Class<T> pEditorType, ISelectionChangedListener pSelectionListener) {
		fSelectionChangeListener = pSelectionListener;
		fEditorFilter = new EditorPartFilter(pEditorType);
		fEditorManager = new EditorManager(pWorkbenchWindow);
		hookListener();
	}

	private void hookListener() {
		fEditorListener = fEditorManager.addEditorListener(new AbstractPartListener2() {

			private void removeSelectionChangeListener(IWorkbenchPart pPart) {
				if (!pPart.equals(fCurrentPart)) {
					return;
				}
				fSelectionChangeListenerHandle.remove();
				fSelectionChangeListenerHandle = IListenerHandle.DUMMY;
				fCurrentPart = null;
			}

			public void partActivated(IWorkbenchPartReference pPartRef) {
				// getPart(false) does not create the part; a null result is ignored by both calls
				// below.
				IWorkbenchPart lPart = pPartRef.getPart(false);
				addSelectionChangeListener(lPart);
				// Sends the editor's current selection right away so the listener does not have to
				// wait for the next change.
				fireSelectionChangeEvent(lPart);
			}

			private void fireSelectionChangeEvent(IWorkbenchPart pPart) {
				ISelectionProvider lSelectionProvider = getSelectionProvider(pPart);
				if (lSelectionProvider == null) {
					return;
				}
				fSelectionChangeListener.selectionChanged(new SelectionChangedEvent(lSelectionProvider, wrapNull(lSelectionProvider)));
			}

			private ISelection wrapNull(ISelectionProvider pSelectionProvider) {
				ISelection lSelection = pSelectionProvider.getSelection();
				if (lSelection == null) {
					Assert.logInfo(pSelectionProvider + " returned a null selection");
					// A provider that returns null is reported with an empty selection instead, so
					// the listener always gets a non-null selection.
					return StructuredSelection.EMPTY;
				}
				return lSelection;
			}

			public void partDeactivated(IWorkbenchPartReference pPartRef) {
				removeSelectionChangeListener(pPartRef.getPart(false));
			}

			public void partClosed(IWorkbenchPartReference pPartRef) {
				removeSelectionChangeListener(pPartRef.getPart(false));
			}

			public void partOpened(IWorkbenchPartReference pPartRef) {
				// Opening an editor only attaches the listener; no initial event is sent.
				addSelectionChangeListener(pPartRef.getPart(false));
			}
		}, fEditorFilter);

		// Part events only report later changes, so an already active matching editor is attached
		// here, without an initial event.
		IEditorPart lActiveEditor = fEditorManager.getActiveEditor(fEditorFilter);
		addSelectionChangeListener(lActiveEditor);
	}

	@CheckForNull
	private static ISelectionProvider getSelectionProvider(IWorkbenchPart pActiveEditor) {
		if (!(pActiveEditor instanceof ISelectionProvider)) {
			return null;
		}
		return (ISelectionProvider) pActiveEditor;
	}

	private void addSelectionChangeListener(@CheckForNull IWorkbenchPart pPart) {
		if (pPart == null) {
			return;
		}
		final ISelectionProvider lSelectionProvider = getSelectionProvider(pPart);
		if (lSelectionProvider == null) {
			return;
		}
		// Detaching the previous provider first keeps the listener on one provider only.
		fSelectionChangeListenerHandle.remove();
		fCurrentPart = pPart;
		lSelectionProvider.addSelectionChangedListener(fSelectionChangeListener);
		fSelectionChangeListenerHandle = new IListenerHandle() {

			public void remove() {
				lSelectionProvider.removeSelectionChangedListener(fSelectionChangeListener);
			}

		};
	}

	public void setEnabled(boolean pEnabled) {
		// Repeating the current state is a no-op, so the part listener is never registered twice.
		if (fEnabled == pEnabled) {
			return;
		}
		fEnabled = pEnabled;
		if (!pEnabled) {
			unhookListeners();
		} else {
			hookListener();
		}
	}

	public void dispose() {
		unhookListeners();
	}

	private void unhookListeners() {
		fEditorListener.remove();
		fSelectionChangeListenerHandle.remove();
		fCurrentPart = null;
	}

}
