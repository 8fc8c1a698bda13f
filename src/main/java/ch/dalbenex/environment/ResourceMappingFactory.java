/*
 * Supplies a resource mapping for workspace files that adapt to a packaged resource, and null for
 * any other object or requested type.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.ObjectUtil;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.IAdapterFactory;

public class ResourceMappingFactory implements IAdapterFactory {

	@SuppressWarnings("rawtypes")
	@CheckForNull
  public Object getAdapter(Object adaptableObject, final Class adapterType) {
		IFile file = ObjectUtil.castOrNull(adaptableObject, IFile.class);
		if (file != null && adapterType.equals(ResourceMapping.class)) {
			// A file with no packaged resource behind it gets no mapping.
			PackagedResource node = EnvironmentUtil.adaptToObjectOrNull(adaptableObject, PackagedResource.class);
			if (node == null) {
				return null;
			}
			return new PackagedResourceMapping(file);
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
  public Class<?>[] getAdapterList() {
		// ResourceMapping is the only type this factory offers.
		return new Class[] { ResourceMapping.class };
	}

}
