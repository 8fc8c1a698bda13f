/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.swt.graphics.Color;

/** A reference to a cached colour. */
public class ColorReference extends ResourceReference<ColorDescriptor, Color> implements IColorReference {

	public ColorReference(IResourceCache<ColorDescriptor, Color> cache, ColorDescriptor descriptor) {
		super(cache, descriptor);
	}
}
