/*
 * Answers the workspace's mapping queries for a resource by adapting it to a ResourceMapping and
 * passing on only mappings of type PackagedResourceMapping.
 */
package ch.dalbenex.environment;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.resources.mapping.ResourceMappingContext;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The model provider "ch.dalbenex.environment.modelProvider" that {@link PackagedResourceMapping} names: Dalbenex
 * resource files are mapped to their {@link PackagedResourceMapping}.
 */
public class PackagedResourceModelProvider extends ModelProvider {

	@Override
	public ResourceMapping[] getMappings(IResource resource, ResourceMappingContext context, IProgressMonitor monitor) {
		ResourceMapping mapping = Adapters.adapt(resource, ResourceMapping.class);
		// Any other mapping, and a null result when the resource has no adapter, yields an empty
		// array rather than null.
		if (mapping instanceof PackagedResourceMapping) {
			return new ResourceMapping[] { mapping };
		}
		return new ResourceMapping[0];
	}
}
