package ch.dalbenex.environment.image;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.Point;

/**
 * An image made of a base image and overlays in its corners. The overlays are given per {@link OverlayPosition}:
 * {@code overlays[position.ordinal()]} holds the overlays of that corner, drawn one beside the other from the corner
 * inwards. The array may be shorter than the number of positions, and may hold <code>null</code> entries.
 * <p>
 * Subclasses define {@link #equals(Object)} and {@link #hashCode()}, as the descriptors are keys of the image cache.
 */
public abstract class AbstractOverlayIcon extends CompositeImageDescriptor {

	/**
	 * The corner of the base image an overlay is drawn at.
	 */
	public enum OverlayPosition {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	protected static final int BASE_ZOOM = 100;

	private final ImageDescriptor[][] fOverlays;

	protected AbstractOverlayIcon(ImageDescriptor[][] overlays) {
		fOverlays = overlays;
	}

	/**
	 * @return the image data of the base image at 100% zoom, <code>null</code> if it cannot be had
	 */
	@CheckForNull
	protected abstract ImageData getBaseImageData();

	public ImageDescriptor[][] getOverlays() {
		return fOverlays;
	}

	private ImageData getBaseImageDataOrDefault() {
		final ImageData baseData = getBaseImageData();
		if (baseData != null) {
			return baseData;
		}
		// Falls back to the default image data, so drawing and getSize() never see a null base.
		return DEFAULT_IMAGE_DATA;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		final ImageData baseData = getBaseImageDataOrDefault();
		// Answers only for 100% zoom; every other zoom gets null.
		final ImageDataProvider baseProvider = zoom -> zoom == BASE_ZOOM ? baseData : null;
		drawImage(baseProvider, 0, 0);

		for (final OverlayPosition position : OverlayPosition.values()) {
			// The array may be shorter than the number of positions, and a corner may be null;
			// such corners are skipped.
			if (position.ordinal() < fOverlays.length && fOverlays[position.ordinal()] != null) {
				drawOverlays(fOverlays[position.ordinal()], position, width, height);
			}
		}
	}

	private void drawOverlays(ImageDescriptor[] overlays, OverlayPosition position, int width, int height) {
		int offset = 0;
		for (final ImageDescriptor overlay : overlays) {
			// Null overlays take no room: offset does not grow for them.
			if (overlay == null) {
				continue;
			}
			final CachedImageDataProvider provider = createCachedImageDataProvider(overlay);
			final int overlayWidth = provider.getWidth();
			final int overlayHeight = provider.getHeight();
			final int x;
			final int y;
			switch (position) {
			case TOP_LEFT:
				x = offset;
				y = 0;
				break;
			case TOP_RIGHT:
				// The right corners place overlays from the right edge inwards: with width 16 and
				// two overlays 7 wide, the first is at x 9 and the second at x 2.
				x = width - offset - overlayWidth;
				y = 0;
				break;
			case BOTTOM_LEFT:
				x = offset;
				// The bottom corners align the overlay's bottom edge with the base image's.
				y = height - overlayHeight;
				break;
			case BOTTOM_RIGHT:
				x = width - offset - overlayWidth;
				y = height - overlayHeight;
				break;
			default:
				throw new IllegalStateException(position.toString());
			}
			drawImage(provider, x, y);
			offset += overlayWidth;
		}
	}

	@Override
	protected Point getSize() {
		// The size is the base image's alone; overlays never enlarge it.
		final ImageData baseData = getBaseImageDataOrDefault();
		return new Point(baseData.width, baseData.height);
	}
}
