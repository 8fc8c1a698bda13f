/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.swt.graphics.Color;

/** A reference to a shared colour. */
public interface IColorReference extends IResourceReference<ColorDescriptor, Color> {
}
