/*
 * Adds and removes projects; the ThreadSafe annotation requires implementations to allow
 * concurrent calls.
 */
package ch.dalbenex.environment.migration;

import net.jcip.annotations.ThreadSafe;

import org.eclipse.core.resources.IProject;

@ThreadSafe
public interface IProjectMigrator {
	
	public void addProject(IProject project);
	
	public void removeProject(IProject project);
}
