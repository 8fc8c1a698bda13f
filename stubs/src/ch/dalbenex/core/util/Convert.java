/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: converters between core values. */
package ch.dalbenex.core.util;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.util.convert.IConverter;

public final class Convert {

	private static final IConverter<PackagedResource, INode> EXTRACT_NODES = new IConverter<PackagedResource, INode>() {
		@Override
		public INode convert(PackagedResource resource) {
			return resource.getResource();
		}
	};

	private Convert() {
		// static only
	}

	/** @return the converter from a packaged resource to its node */
	public static IConverter<PackagedResource, INode> extractNodes() {
		return EXTRACT_NODES;
	}
}
