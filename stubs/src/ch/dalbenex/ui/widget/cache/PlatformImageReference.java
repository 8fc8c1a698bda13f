/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.cache;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A reference to an image the workbench shares ({@link ISharedImages}, e.g. {@link ISharedImages#IMG_OBJ_FOLDER}). The
 * workbench owns the image: acquiring and disposing the reference change nothing.
 */
public class PlatformImageReference implements IImageReference {

	private final String fImageName;

	/** @param imageName the name of the shared image, a constant of {@link ISharedImages} */
	public PlatformImageReference(String imageName) {
		fImageName = imageName;
	}

	private static ISharedImages getSharedImages() {
		return PlatformUI.getWorkbench().getSharedImages();
	}

	@Override
	public void acquire() {
		// the workbench keeps the image
	}

	@Override
	public Image getSharedResource() {
		return getSharedImages().getImage(fImageName);
	}

	@Override
	public ImageDescriptor getDescriptor() {
		return getSharedImages().getImageDescriptor(fImageName);
	}

	@Override
	public void dispose() {
		// the workbench disposes the image
	}
}
