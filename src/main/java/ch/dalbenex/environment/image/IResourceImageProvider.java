package ch.dalbenex.environment.image;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.ui.widget.cache.IImageReference;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Provides the images of the resources of the model: the image of the resource's types, decorated with the class
 * markers ({@link ClassImageDescriptor}), or the plain image of its types.
 * <p>
 * Not to be confused with the model interface {@link ch.dalbenex.environment.javamodel.IResourceImageProvider}.
 */
public interface IResourceImageProvider {

	/**
	 * @return a reference to the decorated image of the resource; the caller acquires and disposes it.
	 */
	IImageReference getImageForResource(IReadJobExecutor executor, INode resource);

	/**
	 * @return the descriptor of the decorated image of the resource.
	 */
	ImageDescriptor getImageDescriptorForResource(IReadJobExecutor executor, INode resource);

	/**
	 * @return a reference to the image of the resource's types, without decorations.
	 */
	IImageReference getImageForResourcePlain(IReadJobExecutor executor, INode resource);

	/**
	 * @return the descriptor of the image of the resource's types, without decorations.
	 */
	ImageDescriptor getImageDescriptorForResourcePlain(IReadJobExecutor executor, INode resource);

	/**
	 * Releases the images held by this provider.
	 */
	void dispose();
}
