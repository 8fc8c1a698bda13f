/*
 * Callbacks for a project finishing migration and for the wizard closing.
 */
package ch.dalbenex.environment.migration;

import org.eclipse.core.resources.IProject;

public interface IMigrationListener {
	
	public void migrated(IProject project);
	
	public void wizardClosed();
}
