/*
 * A title-area dialog that asks for a workspace file through a ResourceAndContainerGroup and
 * enables OK only while validatePage passes. The setters store values in fields until
 * createDialogArea builds the group; createContents then applies them, and after that the setters
 * write to the group directly. The group reports changes to handleEvent, which validates again.
 * open clears the saved path and close stores the widget path, so getFile works only after the
 * dialog has been closed.
 */
package ch.dalbenex.environment.dialog;

import ch.dalbenex.util.Assert;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

public class NewFileDialog extends TitleAreaDialog implements Listener {
	/**
	 * Height handed to the resource group for its container area.
	 */
	private static final int SIZING_CONTAINER_GROUP_HEIGHT = 250;
	private @Nullable ResourceAndContainerGroup fResourceGroup;

	private String fInitialFileName;

	private IPath fInitialContainerFullPath;
	private boolean fInitialAllowExistingResources = false;
	/**
	 * Extra check on the chosen file, run inside validatePage after the name checks.
	 */
	private ISelectionStatusValidator fSelectionValidation = AlwaysOKStatusValidator.SINGLETON;

	/**
	 * Path read from the widgets when the dialog closes; null while the dialog is open.
	 */
	private @CheckForNull IPath fFilePath;

	/**
	 * Read only once, in createDialogArea, so it must be set before the dialog opens.
	 */
	private Set<String> fAllowedFileExtensions;

	private final String fDialogTitle;

	public NewFileDialog(Shell shell, String dialogTitle) {
		super(shell);
		fDialogTitle = dialogTitle;
	}

	@Override
	public Composite createDialogArea(Composite parent) {
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
		topLevel.setFont(parent.getFont());
		// Passes this dialog as the listener, so edits in the group reach handleEvent.
		fResourceGroup = new ResourceAndContainerGroup(topLevel, this, "Enter filename", "file", false, fAllowedFileExtensions, SIZING_CONTAINER_GROUP_HEIGHT);
		fResourceGroup.setAllowExistingResources(fInitialAllowExistingResources);
		return topLevel;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The superclass builds the dialog area and the button bar here, so the group and the OK
		// button both exist for the steps below.
		Control control = super.createContents(parent);
		getShell().setText("Select File Dialog");
		setTitle(fDialogTitle);
		initialPopulateContainerNameField();
		if (fInitialFileName != null) {
			fResourceGroup.setResource(fInitialFileName);
		}
		fResourceGroup.setFocus();
		// Sets the OK button state, then clears the messages so the dialog first appears without
		// an error even when the input is not yet valid.
		setPageComplete(validatePage());
		setErrorMessage(null);
		setMessage(null);
		return control;
	}

	public void setAllowedFileExtensions(Set<String> allowedFileExtensions) {
		fAllowedFileExtensions = allowedFileExtensions;
	}
	
	/**
	 * Returns a handle for the path; the file need not exist.
	 */
	protected IFile createFileHandle(IPath filePath) {
		return ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
	}

	@Override
	public int open() {
		// clear the cached value
		fFilePath = null;
		return super.open();
	}

	@Override
	public boolean close() {
		// save the result of the file path
		fFilePath = getFilePathFromWidgets();
		return super.close();
	}

	public IFile getFile() {
		// Fails unless a close has stored a non-null path.
		Assert.assertNotNull("dialog not finished", fFilePath);
		return createFileHandle(fFilePath);
	}

	@CheckForNull
	private IFile getFileFromWidget() {
		IPath filePathFromWidgets = getFilePathFromWidgets();
		if (filePathFromWidgets == null) {
			return null;
		}
		return createFileHandle(filePathFromWidgets);
	}
	
	private @CheckForNull IPath getFilePathFromWidgets() {
		// Relies on createDialogArea having built the group.
		return fResourceGroup.getResourceFullPath();
	}
	
	@Override
	public void handleEvent(Event event) {
		setPageComplete(validatePage());
	}
	

	protected void initialPopulateContainerNameField() {
		if (fInitialContainerFullPath != null) {
			fResourceGroup.setResourceFullPath(fInitialContainerFullPath);
		}
	}

	/**
	 * Before the group exists the value is kept for createDialogArea; afterwards it goes straight
	 * to the group.
	 */
	public void setAllowExistingResources(boolean value) {
		if (fResourceGroup == null) {
			fInitialAllowExistingResources = value;
		} else {
			fResourceGroup.setAllowExistingResources(value);
		}
	}

	public void setContainerFullPath(IPath path) {
		if (fResourceGroup == null) {
			fInitialContainerFullPath = path;
		} else {
			fResourceGroup.setResourceFullPath(path);
		}
	}
	
	public void setFileName(String value) {
		if (fResourceGroup == null) {
			fInitialFileName = value;
		} else {
			fResourceGroup.setResource(value);
		}
	}

	protected boolean validatePage() {

		if (!fResourceGroup.areAllValuesValid()) {
			// an empty name or parent folder is shown as a plain message, all other problems as an error
			if (fResourceGroup.getProblemType() == ResourceAndContainerGroup.PROBLEM_RESOURCE_EMPTY
					|| fResourceGroup.getProblemType() == ResourceAndContainerGroup.PROBLEM_CONTAINER_EMPTY) {

				setMessage(fResourceGroup.getProblemMessage());
				setErrorMessage(null);
			} else {
				setMessage(null);
				setErrorMessage(fResourceGroup.getProblemMessage());
			}
			return false;
		}

		// the group must at least contain a filename
		IPath resourceFullPath = fResourceGroup.getResourceFullPath();
		if (resourceFullPath == null) {
			setErrorMessage("No filename specified.");
			return false;
		}
		String resourceName = resourceFullPath.lastSegment();

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Checks only the last path segment as a file name, for example rejecting characters the
		// workspace does not allow in names.
		IStatus result = workspace.validateName(resourceName,
				IResource.FILE);
		if (!result.isOK()) {
			setErrorMessage(result.getMessage());
			return false;
		}

		IFile fileHandle = getFileFromWidget();
		if (fileHandle == null) {
			setErrorMessage("No filename specified.");
			return false;
		}

		// The validator receives a one-element array holding the handle.
		IStatus selectionStatus = fSelectionValidation.validate(new IFile[] { fileHandle });
		if (!selectionStatus.isOK()) {
			setMessage(null);
			setErrorMessage(selectionStatus.getMessage());
			return false;
		}

		// Check if file path passes through filters
		if (isFilteredByParent()) {
			// Shown with error severity through setMessage, without setting the error message.
			setMessage("Resource will be filtered", IMessageProvider.ERROR);
			return false;
		}

		setMessage(null);
		setErrorMessage(null);
		return true;
	}

	private void setPageComplete(boolean complete) {
		// Needs the button bar, so it may run only after createContents has built the buttons.
		getButton(IDialogConstants.OK_ID).setEnabled(complete);
	}


	private boolean isFilteredByParent() {
		IPath filePathFromWidgets = getFilePathFromWidgets();
		if (filePathFromWidgets == null) {
			return false;
		}
		IFile fileHandle = createFileHandle(filePathFromWidgets);
		IWorkspace workspace = fileHandle.getWorkspace();
		// The workspace reports a non-OK status when resource filters would hide this file.
		IStatus result = workspace.validateFiltered(fileHandle);
		return !result.isOK();
	}

	public void setSelectionValidator(ISelectionStatusValidator selectionValidator) {
		fSelectionValidation = selectionValidator;
	}

}
