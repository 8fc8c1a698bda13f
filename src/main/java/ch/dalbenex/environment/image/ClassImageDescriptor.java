/*
 * Builds the overlay array for a resource icon once, in the constructor, and hands it to
 * AbstractOverlayIcon, which draws it over the plain image. The plain image is loaded at 100% zoom
 * on first use and then cached. Equality and hash depend only on the plain image, the class type
 * and the root flag, so descriptors built from the same three values are equal.
 */
package ch.dalbenex.environment.image;

import ch.dalbenex.environment.EnvironmentPlugin;

import java.util.Objects;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The image of a resource: the plain image of its types, marked as class or enum and as allowed root resource type.
 */
public class ClassImageDescriptor extends AbstractOverlayIcon {

	/**
	 * The kind of type a resource is.
	 */
	public enum ClassType {
		NONE, CLASS, ENUM
	}

	/**
	 * The index of the class and enum overlays in the overlay array of an {@link AbstractOverlayIcon}.
	 */
	public static final int CLASS_OVERLAY_POSITION = OverlayPosition.BOTTOM_RIGHT.ordinal();

	private static final int ROOT_OVERLAY_POSITION = OverlayPosition.TOP_LEFT.ordinal();

	/**
	 * The overlays marking a class.
	 */
	public static final ImageDescriptor[] CLASS_OVERLAY = new ImageDescriptor[] {
			getImageDescriptor("/icons/as_icon_class_overlay.png") };

	private static final ImageDescriptor[] ENUM_OVERLAY = new ImageDescriptor[] {
			getImageDescriptor("/icons/as_icon_enum_overlay.png") };

	private static final ImageDescriptor[] ROOT_OVERLAY = new ImageDescriptor[] {
			getImageDescriptor("/icons/as_icon_root_overlay.png") };

	private final ImageDescriptor fPlainImage;

	private final ClassType fClassType;

	private final boolean fIsRoot;

	@CheckForNull
	private volatile ImageData fBaseData;

	public ClassImageDescriptor(ImageDescriptor plainImage, ClassType classType, boolean isRoot) {
		// createOverlays is static because the super call must come before any field is assigned;
		// it uses only its arguments.
		super(createOverlays(classType, isRoot));
		fPlainImage = plainImage;
		fClassType = classType;
		fIsRoot = isRoot;
	}

	private static ImageDescriptor[][] createOverlays(ClassType classType, boolean isRoot) {
		// There is one slot per OverlayPosition, four in all, and slots left null draw nothing.
		// For ENUM with isRoot true, slot 3 (BOTTOM_RIGHT) gets ENUM_OVERLAY and slot 0 (TOP_LEFT)
		// gets ROOT_OVERLAY.
		final ImageDescriptor[][] overlays = new ImageDescriptor[OverlayPosition.values().length][];
		switch (classType) {
		case CLASS:
			overlays[CLASS_OVERLAY_POSITION] = CLASS_OVERLAY;
			break;
		case ENUM:
			overlays[CLASS_OVERLAY_POSITION] = ENUM_OVERLAY;
			break;
		case NONE:
			break;
		default:
			throw new IllegalArgumentException(classType.toString());
		}
		if (isRoot) {
			overlays[ROOT_OVERLAY_POSITION] = ROOT_OVERLAY;
		}
		return overlays;
	}

	@CheckForNull
	private static ImageDescriptor getImageDescriptor(String path) {
		// Returns null when the plugin has no image at the path. The one-element overlay arrays
		// then hold a null entry, and drawOverlays skips null entries.
		return AbstractUIPlugin.imageDescriptorFromPlugin(EnvironmentPlugin.PLUGIN_ID, path);
	}

	@Override
	@CheckForNull
	protected ImageData getBaseImageData() {
		// Reads the volatile field only once. Concurrent first calls may each load the image and
		// store it. A null result is not kept, so the load is tried again on the next call.
		ImageData baseData = fBaseData;
		if (baseData == null) {
			baseData = fPlainImage.getImageData(BASE_ZOOM);
			fBaseData = baseData;
		}
		return baseData;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !obj.getClass().equals(getClass())) {
			return false;
		}
		final ClassImageDescriptor other = (ClassImageDescriptor) obj;
		// fBaseData is left out because it is derived from fPlainImage; hashCode uses the same
		// three values.
		return fPlainImage.equals(other.fPlainImage) && fClassType == other.fClassType && fIsRoot == other.fIsRoot;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fPlainImage, fClassType, Boolean.valueOf(fIsRoot));
	}

	@Override
	public String toString() {
		return fPlainImage + "+(" + fClassType + (fIsRoot ? ", root" : "") + ")";
	}
}
