/* Stand-in for the model editor of the maker's UI plug-in ch.dalbenex.ui (editor id ch.dalbenex.ui.editor.dslEditor), which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.editor;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.editor.AbstractResourceEditorInput;
import ch.dalbenex.environment.editor.EditorSelection;
import ch.dalbenex.environment.editor.FocusPath;
import ch.dalbenex.environment.editor.FocusPathUtil;
import ch.dalbenex.environment.editor.IResourceEditor;
import ch.dalbenex.environment.editor.RootResourceEditorInput;
import ch.dalbenex.environment.editor.matching.AbstractResourceEditorMatchingStrategy;
import ch.dalbenex.environment.util.EnvironmentUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.ui.part.EditorPart;

/**
 * Shows the root resource it is opened on (a {@link RootResourceEditorInput} or the input of its file): its name, its
 * GUID and its statements as a list. Selecting a statement makes an {@link EditorSelection} the workbench selection.
 * Read only.
 */
public class DslEditor extends EditorPart implements IResourceEditor {

	public static final String ID = "ch.dalbenex.ui.editor.dslEditor"; //$NON-NLS-1$

	/** Finds the open editor of a resource, whatever input it was opened with. */
	public static class MatchingStrategy extends AbstractResourceEditorMatchingStrategy {
	}

	@CheckForNull
	private PackagedResource fResource;

	@CheckForNull
	private Label fNameLabel;

	@CheckForNull
	private TableViewer fViewer;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInputWithNotify(input);
		fResource = EnvironmentUtil.getPackagedResourceOrNull(input);
		if (fResource == null) {
			throw new PartInitException("Not a Dalbenex resource: " + input.getName());
		}
		setPartName(input.getName());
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
				final Statement statement = (Statement) ((EditorSelection) element).getSelectedObject();
				final IReadJobExecutor executor = EnvironmentPlugin.getGlobalReadJobExecutor();
				final String predicate = Select.simpleName(executor, statement.predicate());
				final String object = Select.simpleName(executor, statement.object());
				return (predicate == null ? statement.predicate().toString() : predicate) + " = "
						+ (object == null ? statement.object().toString() : object);
			}
		});
		getSite().setSelectionProvider(fViewer);
		refresh(null);
	}

	private void refresh(@CheckForNull FocusPath focusPath) {
		final PackagedResource resource = fResource;
		if (fViewer == null || fNameLabel == null || resource == null) {
			return;
		}
		final IReadJobExecutor executor = EnvironmentPlugin.getGlobalReadJobExecutor();
		fNameLabel.setText(Select.simpleName(executor, resource.getResource()) + "  " + resource.getResource());
		final List<EditorSelection> rows = new ArrayList<>();
		EditorSelection focused = null;
		for (final Statement statement : Select.statements(executor, resource.getResource()).forPackage(resource.getPackage())) {
			final FocusPath path = FocusPathUtil.create(Select.statementPath(executor, statement));
			final EditorSelection row = new EditorSelection(resource.getPackage(), statement.subject(), statement, path);
			rows.add(row);
			if (focusPath != null && focusPath.equals(path)) {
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

	@Override
	public void doSave(IProgressMonitor monitor) {
		// read only
	}

	@Override
	public void doSaveAs() {
		// read only
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
