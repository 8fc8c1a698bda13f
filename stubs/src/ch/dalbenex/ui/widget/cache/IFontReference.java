/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.graphics.Font;

/** A reference to a shared font. */
public interface IFontReference extends IResourceReference<FontDescriptor, Font> {
}
