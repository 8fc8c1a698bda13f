/*
 * Adapts a provider keyed by PackagedResource to IFile contexts. A file is mapped to its resource
 * through the platform adapter mechanism, and a resource is mapped to its file through
 * ProjectUtil. A null result in either direction drops the request or event.
 */
package ch.dalbenex.environment.contentprovider.convert;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;

/**
 * Converts PackagedResource to Files and vice versa
 */
public class PackagedResourceToFileProvider<D> extends  AbstractConvertingContentProvider<IFile, PackagedResource, D> {

	public PackagedResourceToFileProvider(IContentProvider<PackagedResource, D> baseProvider) {
		super(baseProvider);
	}

	@Override
	@CheckForNull
	protected IFile convertFromBase(PackagedResource resource) {
		return ProjectUtil.findFileFor(resource);
	}

	@Override
	@CheckForNull
	protected PackagedResource convertToBase(IFile context) {
		// A file that adapts to no PackagedResource yields null, so getContent returns an empty
		// list for it.
		return context.getAdapter(PackagedResource.class);
	}

	@Override
	public boolean exists(IFile file) {
		// Checks whether the file exists in the workspace rather than consulting the base
		// provider.
		return file.exists();
	}
}
