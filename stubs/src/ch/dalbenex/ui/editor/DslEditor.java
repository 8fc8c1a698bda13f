/* Stand-in for the model editor of the maker's UI plug-in ch.dalbenex.ui (editor id ch.dalbenex.ui.editor.dslEditor), which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.editor;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.selector.token.IFunctionToken;
import ch.dalbenex.core.selector.token.TokenPackage;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.editor.AbstractResourceEditorInput;
import ch.dalbenex.environment.editor.EditorSelection;
import ch.dalbenex.environment.editor.FocusPath;
import ch.dalbenex.environment.editor.FocusPathUtil;
import ch.dalbenex.environment.editor.IResourceEditor;
import ch.dalbenex.environment.editor.RootResourceEditorInput;
import ch.dalbenex.environment.editor.matching.AbstractResourceEditorMatchingStrategy;
import ch.dalbenex.environment.editor.selection.PredicateSelection;
import ch.dalbenex.environment.session.IEditorSession;
import ch.dalbenex.environment.undo.DalbenexUndoContext;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.ui.widget.menu.EclipseMenuFactory;
import ch.dalbenex.ui.widget.menu.EditorContextMenuProvider;
import ch.dalbenex.ui.widget.util.IActionProvider;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;
import org.eclipse.ui.part.EditorPart;

/**
 * Shows the root resource it is opened on (a {@link RootResourceEditorInput} or the input of its file): its name, its
 * GUID and its statements as a list, with a context menu for the contributions of other plug-ins. Selecting a
 * statement makes an {@link EditorSelection} the workbench selection: the property of the statement is selected, and
 * on an element of type {@link TokenPackage#FunctionToken} it holds its function call token. Edits of the root
 * resource's edit context (its shared editor session) are unsaved changes until the editor is saved; Edit > Undo and
 * Redo undo and redo them.
 */
public class DslEditor extends EditorPart implements IResourceEditor, ISelectionProvider {

	/** Finds the open editor of a resource, whatever input it was opened with. */
	public static class MatchingStrategy extends AbstractResourceEditorMatchingStrategy {
	}

	/** A function call element, with the virtual flag it had when the row was made. */
	private static final class FunctionCall implements IFunctionToken {

		private final INode fElement;

		@CheckForNull
		private final Boolean fVirtual;

		FunctionCall(INode element, @CheckForNull Boolean virtual) {
			fElement = element;
			fVirtual = virtual;
		}

		@Override
		@CheckForNull
		public Boolean getVirtual() {
			return fVirtual;
		}

		@Override
		public INode getElementId() {
			return fElement;
		}
	}

	private final ListenerList<ISelectionChangedListener> fSelectionListeners = new ListenerList<>();

	@CheckForNull
	private PackagedResource fResource;

	@CheckForNull
	private Label fNameLabel;

	@CheckForNull
	private TableViewer fViewer;

	@CheckForNull
	private IEditorSession fSession;

	private IListenerHandle fChangeListener = IListenerHandle.DUMMY;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInputWithNotify(input);
		final PackagedResource resource = EnvironmentUtil.getPackagedResourceOrNull(input);
		if (resource == null) {
			throw new PartInitException("Not a Dalbenex resource: " + input.getName());
		}
		fResource = resource;
		setPartName(input.getName());
		final RootResourceEditContext editContext = RootResourceEditContext.forAnyResource(EnvironmentPlugin.getGlobalReadJobExecutor(),
				resource);
		final IEditorSession session = EnvironmentPlugin.getGuiSessionProvider().createWriteSession(editContext);
		// Edit > Undo and Redo of the root resource's changes
		final IUndoContext undoContext = new DalbenexUndoContext(editContext);
		site.getActionBars().setGlobalActionHandler(ActionFactory.UNDO.getId(), new UndoActionHandler(site, undoContext));
		site.getActionBars().setGlobalActionHandler(ActionFactory.REDO.getId(), new RedoActionHandler(site, undoContext));
		fSession = session;
		fChangeListener = session.addPatchUpdateListener(patch -> {
			refresh(selectedPathOrNull());
			// after the job that made the change: it may have saved it
			site.getShell().getDisplay().asyncExec(() -> firePropertyChange(PROP_DIRTY));
		});
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		fNameLabel = new Label(parent, SWT.NONE);
		fNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		fViewer = new TableViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		fViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fViewer.setContentProvider(ArrayContentProvider.getInstance());
		fViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				final Statement statement = ((EditorSelection) element).getSelectionPath().getLastStatement();
				final IReadJobExecutor executor = EnvironmentPlugin.getGlobalReadJobExecutor();
				final String predicate = Select.simpleName(executor, statement.predicate());
				final String object = Select.simpleName(executor, statement.object());
				return (predicate == null ? statement.predicate().toString() : predicate) + " = "
						+ (object == null ? statement.object().toString() : object);
			}
		});
		fViewer.addSelectionChangedListener(event -> {
			final SelectionChangedEvent ours = new SelectionChangedEvent(this, event.getSelection());
			for (final ISelectionChangedListener listener : fSelectionListeners) {
				listener.selectionChanged(ours);
			}
		});
		getSite().setSelectionProvider(this);
		// only the contributions of other plug-ins, for the selection
		new EclipseMenuFactory(new MenuManager(), new EditorContextMenuProvider(this, (menu, actions) -> {}, false),
				new IActionProvider() {
					// the menu holds no actions of the editor's own
				}, fViewer.getControl());
		refresh(null);
	}

	@CheckForNull
	private FocusPath selectedPathOrNull() {
		final Object selected = fViewer == null ? null : fViewer.getStructuredSelection().getFirstElement();
		return selected == null ? null : ((EditorSelection) selected).getSelectionPath();
	}

	private void refresh(@CheckForNull FocusPath focusPath) {
		final PackagedResource resource = fResource;
		final IReadJobExecutor executor = fSession;
		if (fViewer == null || fNameLabel == null || resource == null || executor == null) {
			return;
		}
		fNameLabel.setText(Select.simpleName(executor, resource.getResource()) + "  " + resource.getResource());
		final List<EditorSelection> rows = new ArrayList<>();
		EditorSelection focused = null;
		for (final Statement statement : Select.statements(executor, resource.getResource()).forPackage(resource.getPackage())) {
			final FocusPath path = FocusPathUtil.create(Select.statementPath(executor, statement),
					new PredicateSelection(statement.subject(), statement.predicate()));
			final INode element = statement.isOwn() ? statement.object() : statement.subject();
			final Object selected = Select.isTypeOf(executor, element, TokenPackage.FunctionToken) ? new FunctionCall(element,
					virtualOrNull(Select.objectForAttributeOrNull(executor, TokenPackage.FunctionToken_virtual, element))) : statement;
			final EditorSelection row = new EditorSelection(resource.getPackage(), statement.subject(), selected, path);
			rows.add(row);
			if (focusPath != null && statement.equals(focusPath.getLastStatement())) {
				focused = row;
			}
		}
		fViewer.setInput(rows);
		if (focused != null) {
			fViewer.setSelection(new StructuredSelection(focused), true);
		}
	}

	@Override
	public void showEditorInput(AbstractResourceEditorInput editorInput) {
		fResource = editorInput.getResource();
		setInputWithNotify(editorInput);
		setPartName(editorInput.getName());
		refresh(editorInput instanceof RootResourceEditorInput ? ((RootResourceEditorInput) editorInput).getFocusPath() : null);
	}

	@Override
	public void setFocus() {
		if (fViewer != null) {
			fViewer.getControl().setFocus();
		}
	}

	@CheckForNull
	private static Boolean virtualOrNull(@CheckForNull INode flag) {
		return flag == null ? null : Boolean.valueOf(flag.toString());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		if (fSession != null) {
			fSession.save();
		}
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
		// not allowed
	}

	@Override
	public boolean isDirty() {
		return fSession != null && fSession.hasChanges();
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void dispose() {
		fChangeListener.remove();
		if (fSession != null) {
			fSession.dispose();
		}
		super.dispose();
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionListeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return fViewer == null ? StructuredSelection.EMPTY : fViewer.getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		if (fViewer != null) {
			fViewer.setSelection(selection, true);
		}
	}
}
