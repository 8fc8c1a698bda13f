/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.graphics.Font;

/** A reference to a cached font. */
public class FontReference extends ResourceReference<FontDescriptor, Font> implements IFontReference {

	public FontReference(IResourceCache<FontDescriptor, Font> cache, FontDescriptor descriptor) {
		super(cache, descriptor);
	}
}
