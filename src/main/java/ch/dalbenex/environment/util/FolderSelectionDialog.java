/*
 * Builds on the JFace element tree selection dialog. The constructor stores whether folder
 * creation is offered, and createDialogArea adds the button below the inherited tree. The button's
 * listeners read the tree viewer's current selection through getSelectedContainer. After a folder
 * is created, its parent is refreshed in the viewer and the new folder is selected, which fires
 * the viewer's selection listener again and re-evaluates whether the button is enabled.
 */
package ch.dalbenex.environment.util;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.NewFolderDialog;

/**
 * Lets the user choose a folder from a tree of workspace containers; optionally with a button that creates a
 * new folder in the selected container.
 */
public class FolderSelectionDialog extends ElementTreeSelectionDialog {

	private final boolean	fShowNewFolderButton;

	public FolderSelectionDialog(final Shell parent, final ILabelProvider labelProvider,
			final ITreeContentProvider contentProvider, final String title, final boolean showNewFolderButton) {
		super(parent, labelProvider, contentProvider);
		fShowNewFolderButton = showNewFolderButton;
		setTitle(title);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// super.createDialogArea builds the tree, so getTreeViewer() used by createNewFolderButton
		// is available only after this call; the button therefore comes afterwards, below the
		// tree.
		final Composite composite = (Composite) super.createDialogArea(parent);
		if (fShowNewFolderButton) {
			createNewFolderButton(composite);
		}
		return composite;
	}

	private void createNewFolderButton(final Composite composite) {
		final TreeViewer viewer = getTreeViewer();
		final Button button = new Button(composite, SWT.PUSH);
		button.setText("Create New Folder...");
		button.setFont(composite.getFont());
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Starts disabled because nothing is selected yet; the listener below enables it only
		// while the first selected element is a container.
		button.setEnabled(false);
		viewer.addSelectionChangedListener(event -> button.setEnabled(getSelectedContainer() != null));
		button.addListener(SWT.Selection, event -> {
			final IContainer container = getSelectedContainer();
			if (container == null) {
				return;
			}
			final NewFolderDialog dialog = new NewFolderDialog(getShell(), container);
			// A cancelled dialog, or one that produced no folder, leaves the tree and its
			// selection untouched.
			if (dialog.open() != Window.OK || dialog.getResult() == null || dialog.getResult().length == 0) {
				return;
			}
			// The refresh must come before setSelection: until the parent is refreshed the new
			// folder has no tree item, so selecting it first would find nothing; true also reveals
			// it by expanding the parent.
			viewer.refresh(container);
			viewer.setSelection(new StructuredSelection(dialog.getResult()[0]), true);
		});
	}

	@CheckForNull
	private IContainer getSelectedContainer() {
		// Only the first element of a multiple selection counts; a selected file or any other
		// non-container gives null, which keeps the button disabled.
		final Object selected = ((IStructuredSelection) getTreeViewer().getSelection()).getFirstElement();
		return selected instanceof IContainer ? (IContainer) selected : null;
	}
}
