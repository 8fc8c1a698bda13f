/*
 * Maps a single workspace file to an Eclipse resource mapping. The model object is the file
 * itself, the project is the file's project, and the mapping reports a fixed model provider id.
 */
package ch.dalbenex.environment;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.resources.mapping.ResourceTraversal;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class PackagedResourceMapping extends ResourceMapping {

	private final IFile fFile;

	public PackagedResourceMapping(IFile file) {
		fFile = file;
	}

	@Override
	public Object getModelObject() {
		return fFile;
	}

	@Override
	public String getModelProviderId() {
		return "ch.dalbenex.environment.modelProvider";
	}

	@Override
	public IProject[] getProjects() {
		return new IProject[] { fFile.getProject() };
	}

	@Override
	public ResourceTraversal[] getTraversals(ResourceMappingContext context, IProgressMonitor monitor)
			throws CoreException {
		// The traversal covers only the file: depth zero excludes any members, and no flags are
		// set.
		return new ResourceTraversal[] { new ResourceTraversal(new IResource[] { fFile }, IResource.DEPTH_ZERO,
				IResource.NONE) };
	}

}
