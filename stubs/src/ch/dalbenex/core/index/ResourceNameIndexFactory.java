/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the kind of the resource name indexes. */
package ch.dalbenex.core.index;

/**
 * Names the kind of the {@link IResourceNameIndex} implementations.
 */
public final class ResourceNameIndexFactory implements IIndexFactory<Object, ResourceNameIndexChange, IResourceNameIndex> {

	public static final ResourceNameIndexFactory INSTANCE = new ResourceNameIndexFactory();

	private ResourceNameIndexFactory() {
	}

	@Override
	public String toString() {
		return "ResourceNameIndexFactory";
	}
}
