/* Stand-in for the Dalbenex project page of the maker's UI plug-in ch.dalbenex.ui, which cannot be had: written from its caller AddDalbenexNatureAction. */
package ch.dalbenex.ui.wizard.projectpreference;

import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The project page "Dalbenex Project" (id {@code ch.dalbenex.ui.wizard.projectpreference.dalbenexProject}): when the
 * project has no {@code .asproject} yet, OK writes one that names the resource folder entered (and creates the folder
 * and its missing parents).
 */
public class DalbenexProjectPropertyPage extends PropertyPage {

	@CheckForNull
	private Text fResourceFolder;

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Resource folder:");
		fResourceFolder = new Text(composite, SWT.BORDER);
		fResourceFolder.setText("asrc");
		fResourceFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (getProject().getFile(ProjectPreferences.SETTINGS_FILE_NAME).exists()) {
			fResourceFolder.setEnabled(false);
		}
		return composite;
	}

	private IProject getProject() {
		return (IProject) getElement().getAdapter(IProject.class);
	}

	@Override
	public boolean performOk() {
		IProject project = getProject();
		Text resourceFolder = fResourceFolder;
		if (resourceFolder == null || project.getFile(ProjectPreferences.SETTINGS_FILE_NAME).exists()) {
			return true;
		}
		String folderName = resourceFolder.getText().trim();
		if (folderName.isEmpty()) {
			setErrorMessage("Enter a resource folder.");
			return false;
		}
		try {
			EnvironmentUtil.createResourceFolder(project.getFolder(folderName), null);
			return true;
		} catch (CoreException e) {
			Assert.logError(e);
			setErrorMessage(e.getMessage());
			return false;
		}
	}
}
