/*
 * Builds a small swatch image that shows a resource's color. getResourceImage reads the red, green
 * and blue attributes through getColorValue and wraps them in a ColorImageDescriptor. That
 * descriptor paints a 16x16 icon: a black one-pixel border around a fill of the given color.
 */
package ch.dalbenex.environment.aspect;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.util.LiteralUtil;
import ch.dalbenex.util.ObjectUtil;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Shows the color value of a resource. This requires that a resource has the attributes red, green and blue and the
 * color value is evaluated as rgb (red, green, blue).
 */
public class ColorImageProviderAspect implements IResourceImageProviderAspect {

	/**
	 * Image descriptor that draws its pixels on demand from one RGB value and compares by that
	 * value, so two descriptors for the same color are equal.
	 */
	private static final class ColorImageDescriptor extends ImageDescriptor {
		private final RGB fRGB;

		public ColorImageDescriptor(final RGB rgb) {
			fRGB = rgb;
		}

		@Override
		public ImageData getImageData() {
			// The direct palette puts red in the low byte, green in the next and blue in the
			// third, so a pixel int is laid out 0x??BBGGRR.
			final ImageData imageData = new ImageData(16, 16, 32, new PaletteData(0xff, 0xff00, 0xff0000));
			// For example, RGB(255, 128, 0) packs to 0xff000000 | 0xff | 0x8000 = 0xff0080ff; the
			// top byte lies outside all three masks.
			final int intColor = 0xff000000 | fRGB.red | fRGB.green << 8 | fRGB.blue << 16;

			// The border pixels (0 and 15) and the fill pixels (1 to 14) do not overlap, so these
			// two calls can run in either order.
			drawRect(imageData);
			fillRect(imageData, intColor);

			return imageData;
		}

		private static void fillRect(final ImageData imageData, final int intColor) {
			for (int x = 1; x < 15; x++) {
				for (int y = 1; y < 15; y++) {
					imageData.setPixel(x, y, intColor);
				}
			}
		}

		/**
		 * Pixel value 0 has all channel bits clear, which this palette shows as black.
		 */
		private static void drawRect(final ImageData imageData) {
			for (int x = 0; x < 16; x++) {
				imageData.setPixel(x, 0, 0);
				imageData.setPixel(x, 15, 0);
			}
			for (int y = 0; y < 16; y++) {
				imageData.setPixel(0, y, 0);
				imageData.setPixel(15, y, 0);
			}
		}

		@Override
		public int hashCode() {
			// Built only from the class and the RGB, matching equals, so equal colors hash alike.
			return getClass().hashCode() + 31 * fRGB.hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final ColorImageDescriptor other = (ColorImageDescriptor) obj;
			if (!fRGB.equals(other.fRGB)) {
				return false;
			}
			return true;
		}
	}

	@Override
	public ImageDescriptor getResourceImage(final IReadJobExecutor readJobExecutor, final INode resource) {
		// Each channel is read separately from the same node through the read executor.
		final Integer red = getColorValue(readJobExecutor, resource, CorePackage.Color_red);
		final Integer green = getColorValue(readJobExecutor, resource, CorePackage.Color_green);
		final Integer blue = getColorValue(readJobExecutor, resource, CorePackage.Color_blue);

		if (red != null && green != null && blue != null) {
			return new ColorImageDescriptor(new RGB(red, green, blue));
		}

		return null;
	}

	private static Integer getColorValue(final IReadJobExecutor readJobExecutor, final INode resource,
			final Resource colorAttribute) {
		// A missing attribute or a non-integer literal is turned into the default 0 instead of
		// being passed on.
		final Integer value = LiteralUtil
				.getIntegerValue(Select.objectForAttributeOrNull(readJobExecutor, colorAttribute, resource));
		return ObjectUtil.nullToDefault(value, 0);
	}

}
