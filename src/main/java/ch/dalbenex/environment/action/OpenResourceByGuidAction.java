/*
 * Window menu action that asks for a GUID and opens the resource with that id. The input dialog
 * validates each edit by trying to build a Resource from the text. A parse failure
 * (NumberFormatException) marks the text invalid, so OK yields a parseable value. The resource's
 * main package is then looked up. An error dialog appears when there is none; otherwise the editor
 * opens in the window's active page. init must run before run, since run reads the stored window.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class OpenResourceByGuidAction implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow fWindow;

	public void dispose() {
		
	}

	public void init(IWorkbenchWindow window) {
		fWindow= window;
	}

	public void run(IAction action) {
		InputDialog dialog = new InputDialog(
				fWindow.getShell(),
				"Enter GUID",
				"Enter the GUID of the resource you want to open.",
				"",
				new IInputValidator() {
					@CheckForNull
					public String isValid(String newText) {
						// Returning null tells the dialog the text is valid and enables OK; the
						// message string is shown otherwise.
						if (createResource(newText) != null) {
							return null;
						}
						return "Not a valid GUID!";
					}
				});
		
		int result = dialog.open();
		// Cancel or closing the dialog ends the action without opening anything.
		if (result != Window.OK) {
			return;
		}
		
		Resource resource = createResource(dialog.getValue());
		// Cannot be null here because the validator let only parseable text through to OK.
		Assert.assertNotNull(resource);
		
		ch.dalbenex.core.Package pkg = Select.mainPackage(EnvironmentPlugin.getGlobalReadJobExecutor(), resource);
		// A null main package means no such resource is known, which is reported instead of
		// opening an editor.
		if (pkg == null) {
			openErrorDialog(resource);
		} else {
			EnvironmentUtil.openDalbenexEditor(fWindow.getActivePage(), pkg, resource);
		}
	}

	private void openErrorDialog(Resource resource) {
		String message = "There is no resource with the guid "+resource.getId().toString()+".";
		ErrorDialog.openError(
				fWindow.getShell(),
				"No Resource Found",
				"Could not open resource editor",
				new Status(IStatus.ERROR, "ch.dalbenex.environment", message));
	}

	/**
	 * The selection is ignored; the action always works from the typed GUID.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	@CheckForNull
	protected Resource createResource(String newText) {
		try {
			return new Resource(newText);
		}
		catch (NumberFormatException e) {
			return null;
		}
	}
}
