/*
 * Adapts an aggregated-resource editor input to the PackagedResource it wraps.
 */
package ch.dalbenex.environment.adapter;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.editor.AggregatedResourceEditorInput;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IAdapterFactory;

public class AggregatedResourceEditorInputAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("rawtypes")
	@CheckForNull
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// The cast below depends on this check of the input type.
		Assert.assertInstanceOf(adaptableObject, AggregatedResourceEditorInput.class);
		final AggregatedResourceEditorInput  editorInput = (AggregatedResourceEditorInput)adaptableObject;
		// Any type PackagedResource can be assigned to, such as Object, gets the wrapped resource,
		// and every other type gets null.
		if (adapterType.isAssignableFrom(PackagedResource.class)){
			return editorInput.getResource();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public Class<?>[] getAdapterList() {
		return new Class[] { PackagedResource.class };
	}
	
}
