package ch.dalbenex.environment.image;

import ch.dalbenex.core.INode;

/**
 * Notified by {@link ResourceImageObserver} when the images of resources have changed.
 */
public interface IResourceImageListener {

	/**
	 * The images of (possibly) all resources have changed.
	 */
	void notifyAllImagesChanged();

	/**
	 * The image of the given resource has changed.
	 */
	void notifyImageChanged(INode node);
}
