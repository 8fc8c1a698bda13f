/*
 * Tests packaged resources by querying the model through a read-job executor, by default the
 * plugin's global one. isAggregationWithEditor is true for non-root resources with at least one
 * editor whose supported type is one of the resource's types. typeOf yields each type as a string,
 * so a test with an expected value succeeds when that value is among them, and a test without one
 * succeeds when the resource has any type.
 */
package ch.dalbenex.environment.propertytester;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.set.INodeList;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.environment.EnvironmentPackage;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.IObjectHandler;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.convert.ToStringConverter;

import java.util.HashSet;
import java.util.Set;

/**
 * PropertyTester for {@link PackagedResource}.
 */
public class PackagedResourceProperties extends AbstractPropertyTester <PackagedResource> {
	
	public PackagedResourceProperties() {
		// Takes the global executor; the other constructor lets a caller supply a different one.
		this(EnvironmentPlugin.getGlobalReadJobExecutor());
	}
	
	public PackagedResourceProperties(final IReadJobExecutor readJobExecutor) {
		super(PackagedResource.class);

		registerSinglePropertyHandler("isAggregationWithEditor", new IObjectHandler<PackagedResource, Boolean>() {
			@Override
			public Boolean handleObject(final PackagedResource obj) {
				// Root resources answer false before any type lookup is made.
				if (Select.isRootResource(readJobExecutor, obj)) {
					return false;
				}
				final INodeSet types = Select.types(readJobExecutor, obj.getResource());
				// Collects the subjects of the supported-type relation that point at any of the
				// resource's types; any match counts.
				final INodeList editors = Select.subjectsForRelation(readJobExecutor, EnvironmentPackage.AggregatedResourceEditor_supportedType, types);
				return !editors.isEmpty();
			}
		});
		
		registerMultiPropertyHandler("typeOf", new IObjectHandler<PackagedResource, Set<String>>() {
			@Override
			public Set<String> handleObject(final PackagedResource obj) {
				final INodeSet types = Select.types(readJobExecutor, obj.getResource());
				final Iterable<String> typeGUIDs = CollectionUtil.convert(types, ToStringConverter.INSTANCE);				
				// Presized to the number of types; types that convert to equal strings collapse
				// into one element.
				return CollectionUtil.addElements(new HashSet<String>(types.size()), typeGUIDs);
			}
		});
	}
}
