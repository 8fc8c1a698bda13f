/*
 * Adapts a root-resource editor input to the PackagedResource it wraps, or to the workspace file
 * ProjectUtil finds for that resource.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.editor.RootResourceEditorInput;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

public class RootResourceEditorInputAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("rawtypes")
	@CheckForNull
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		// The cast below depends on this check of the input type.
		Assert.assertInstanceOf(adaptableObject, RootResourceEditorInput.class);
		final RootResourceEditorInput editorInput = (RootResourceEditorInput) adaptableObject;
		// The file check comes first, so a request for Object or IResource gets the file rather
		// than the wrapped resource.
		if (adapterType.isAssignableFrom(IFile.class)) {
			return ProjectUtil.findFileFor(editorInput.getResource());
		}
		if (adapterType.isAssignableFrom(PackagedResource.class)) {
			return editorInput.getResource();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Class<?>[] getAdapterList() {
		return new Class[] { IFile.class, IResource.class, PackagedResource.class };
	}

}
