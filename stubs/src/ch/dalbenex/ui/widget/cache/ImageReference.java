/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/** A reference to a cached image, with the image of an error descriptor as fallback. */
public class ImageReference extends SafeResourceReference<ImageDescriptor, Image> implements IImageReference {

	public ImageReference(IResourceCache<ImageDescriptor, Image> cache, ImageDescriptor descriptor,
			ImageDescriptor errorDescriptor) {
		super(cache, descriptor, errorDescriptor);
	}
}
