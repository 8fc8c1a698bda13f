/*
 * Builds an icon from a base image descriptor and a two-level array of overlay descriptors, which
 * it passes to the superclass. The base image data is read once, in the constructor. Equality
 * depends on the base descriptor and a deep comparison of the overlays.
 */
package ch.dalbenex.environment.image;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

public class OverlayIcon extends AbstractOverlayIcon {

	private final ImageDescriptor fBaseImageDescriptor;

	private final ImageData fBaseData;

	public OverlayIcon(ImageDescriptor base, ImageDescriptor[][] overlays) {
		super(overlays);
		fBaseImageDescriptor = base;
		// Image data is read once here and is reused by every later getBaseImageData call.
		fBaseData = base.getImageData();
	}

	@Override
	protected ImageData getBaseImageData() {
		return fBaseData;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || !obj.getClass().equals(getClass())) {
			return false;
		}

		OverlayIcon other = (OverlayIcon) obj;
		if (!fBaseImageDescriptor.equals(other.fBaseImageDescriptor)) {
			return false;
		}
		if (!Arrays.deepEquals(getOverlays(), other.getOverlays())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashing only the base descriptor stays consistent with equals, because equal icons
		// always share the base. Icons that differ only in their overlays get the same hash.
		return fBaseImageDescriptor.hashCode();
	}

	@Override
	public String toString() {
		return fBaseImageDescriptor.toString() + "+(with overlays)";
	}

	public static ImageDescriptor createSimpleOverlayIcon(ImageDescriptor baseImage,
			OverlayPosition overlayPosition, ImageDescriptor overlay) {
		// The outer array is sized up to the position's ordinal, and only that slot is filled. For
		// example, ordinal 2 gives an array of length 3 whose slots 0 and 1 stay null.
		ImageDescriptor[][] descriptors = new ImageDescriptor[overlayPosition.ordinal() + 1][];
		descriptors[overlayPosition.ordinal()] = new ImageDescriptor[] { overlay };
		return new OverlayIcon(baseImage, descriptors);
	}
}
