/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import java.util.Objects;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * An image descriptor that gives the image data of a fallback descriptor when its descriptor has none (e.g. the file
 * is missing). Equal to another with the same descriptor and fallback.
 */
public class SafeDescriptor extends ImageDescriptor {

	private final ImageDescriptor fDescriptor;

	private final ImageDescriptor fFallback;

	public SafeDescriptor(ImageDescriptor descriptor, ImageDescriptor fallback) {
		fDescriptor = descriptor;
		fFallback = fallback;
	}

	@Override
	@CheckForNull
	public ImageData getImageData(int zoom) {
		ImageData data = fDescriptor.getImageData(zoom);
		if (data == null) {
			data = fFallback.getImageData(zoom);
		}
		return data;
	}

	@Override
	@Deprecated
	@CheckForNull
	public ImageData getImageData() {
		return getImageData(100);
	}

	@Override
	public int hashCode() {
		return Objects.hash(fDescriptor, fFallback);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SafeDescriptor)) {
			return false;
		}
		SafeDescriptor other = (SafeDescriptor) obj;
		return fDescriptor.equals(other.fDescriptor) && fFallback.equals(other.fFallback);
	}

	@Override
	public String toString() {
		return fDescriptor + " (or " + fFallback + ")";
	}
}
