/*
 * A workspace error for a resource that failed to load, pairing the resource with its exception.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;

import org.eclipse.core.resources.IFile;

public class WorkspaceResourceLoadError implements IWorkspaceError {

	private final PackagedResource fResource;
	private final Exception fException;

	public WorkspaceResourceLoadError(PackagedResource resource, Exception exception) {
		fResource = resource;
		fException = exception;
	}

	public String getMessage() {
		// The file is looked up on each call. When none is found, the message names the resource
		// and package instead of a path.
		final IFile file = ProjectUtil.findFileFor(fResource);

		if (file != null) {
			return "Error while loading resource file " + file.getFullPath() + ": " + fException.getMessage();
		} else {
			return "Error while loading resource " + fResource.getResource() + " from package "
					+ fResource.getPackage() + ": " + fException.getMessage();
		}
	}

}
