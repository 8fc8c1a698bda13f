/*
 * Wizard page for adding or editing the Dalbenex classpath container entry, with nothing to
 * configure. getSelection creates a container entry on demand when none was set. setSelection
 * stores an existing entry, and if that happens before createControl, the page is shown as
 * incomplete.
 */
package ch.dalbenex.environment.classpath;

import ch.dalbenex.environment.resourcescope.project.ProjectUtil;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ContainerPage extends WizardPage implements IClasspathContainerPage, IExecutableExtension {

	/**
	 * Stays null until setSelection supplies an entry or getSelection creates one.
	 */
	@CheckForNull
	private IClasspathEntry fEntry = null;

	public ContainerPage() {
		super("DalbenexContainerPage"); //$NON-NLS-1$
		setTitle("Dalbenex Container");
	}

	@Override
	public void createControl(final Composite parent) {
		final Label label = new Label(parent, SWT.NONE);
		// The null check separates adding a new entry from editing an existing one. For that to
		// work, setSelection must run before createControl.
		if (fEntry == null) {
			label.setText("Nothing to configure. Press 'Finish' to add new entry");
		} else {
			label.setText("Nothing to configure.");
			// When editing an existing entry the page is marked incomplete, so there is nothing to
			// finish.
			setPageComplete(false);
		}
		setControl(label);
	}

	@Override
	public boolean finish() {
		return true;
	}

	@Override
	public IClasspathEntry getSelection() {
		if (fEntry == null) {
			// Lazily creates a container entry whose path is the Dalbenex container id, and caches
			// it for later calls.
			fEntry = JavaCore.newContainerEntry(new Path(ProjectUtil.DALBENEX_CONTAINER_ID));
		}
		return fEntry;
	}

	@Override
	public void setSelection(final IClasspathEntry containerEntry) {
		fEntry = containerEntry;
	}

	/**
	 * Takes no configuration from the extension declaration.
	 */
	@Override
	public void setInitializationData(final IConfigurationElement config, final String propertyName,
			final Object data) throws CoreException {
	}
}
