/*
 * Adapts a tree-viewer node by way of the element it holds: the element itself when it already has
 * the requested type, otherwise whatever EnvironmentUtil adapts it to. For file-compatible
 * requests it finally maps the element's PackagedResource to its workspace file.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.util.EnvironmentUtil;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public class TreeNodeAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("rawtypes")
	@CheckForNull
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		final ITreeNode<?> treeNode = (ITreeNode<?>) adaptableObject;
		final Object element = treeNode.getElement();

		if (adapterType.isAssignableFrom(element.getClass())) {
			return element;
		}

		final Object adapter = EnvironmentUtil.adaptToObjectOrNull(element, adapterType);
		if (adapter != null) {
			return adapter;
		}

		// Only types an IFile can be assigned to, such as IFile or IResource, go on to the file
		// lookup.
		if (!adapterType.isAssignableFrom(IFile.class))
			return null;
		final PackagedResource resource = EnvironmentUtil.adaptToObjectOrNull(element, PackagedResource.class);
		if (resource == null) {
			return EnvironmentUtil.adaptToObjectOrNull(element, adapterType);
		}
		final IFile file = ProjectUtil.findFileFor(resource);
		// A file that ProjectUtil finds but that doesn't exist in the workspace is not returned.
		return (file != null && file.exists()) ? file : null;
	}

	@SuppressWarnings("rawtypes")
	public Class<?>[] getAdapterList() {
		return new Class[] { IResource.class, IFile.class, PackagedResource.class };
	}

}
