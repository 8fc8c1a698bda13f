package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.core.INode;
import ch.dalbenex.environment.image.IResourceImageListener;
import ch.dalbenex.environment.image.IResourceImageProvider;
import ch.dalbenex.environment.image.ResourceImageObserver;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.util.collection.immutable.ImmutableCollections;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

import net.jcip.annotations.NotThreadSafe;

import org.eclipse.swt.graphics.Image;

/**
 * Manages the images of the elements of a viewer whose resources belong to one scope: acquires one image reference per
 * element from the {@link IResourceImageProvider}, observes the image changes of the scope's session and tells the
 * {@link IViewerImageProvider.IImageChangeListener} which elements have to be updated. The replaced images are disposed
 * (through {@link #disposeImage(IImageReference)}) once the viewers have been updated.
 * <p>
 * To be used in the display thread only.
 *
 * @param <E> the type of the elements of the viewer
 */
@NotThreadSafe
abstract class ViewerResourceImageManager<E> {

	private final IGuiReadSession fSession;

	private final IViewerImageProvider.IImageChangeListener<E> fListener;

	private final IResourceImageProvider fImageProvider;

	/**
	 * The three maps are kept in step. An element in fElement2Image has its node in fElement2Node
	 * and is listed in that node's set.
	 */
	private final Map<E, IImageReference> fElement2Image = new HashMap<E, IImageReference>();

	private final Map<E, INode> fElement2Node = new HashMap<E, INode>();

	private final Map<INode, Set<E>> fNode2Elements = new HashMap<INode, Set<E>>();

	private final IListenerHandle fObserverHandle;

	ViewerResourceImageManager(IGuiReadSession session, IViewerImageProvider.IImageChangeListener<E> listener,
			IResourceImageProvider imageProvider) {
		fSession = session;
		fListener = listener;
		fImageProvider = imageProvider;
		fObserverHandle = ResourceImageObserver.create(session, new IResourceImageListener() {

			@Override
			public void notifyImageChanged(INode node) {
				imageChanged(node);
			}

			@Override
			public void notifyAllImagesChanged() {
				allImagesChanged();
			}
		});
	}

	/**
	 * @return the resource whose image is shown for the element
	 */
	protected abstract INode getNode(E element);

	/**
	 * Releases an image that is no longer shown.
	 */
	protected void disposeImage(IImageReference imageRef) {
		// Subclasses may override this to release images differently.
		imageRef.dispose();
	}

	@CheckForNull
	Image getImage(E element) {
		IImageReference imageRef = fElement2Image.get(element);
		if (imageRef == null) {
			final INode node = getNode(element);
			imageRef = fImageProvider.getImageForResource(fSession, node);
			// Acquired once per element. It is released through disposeImage when the element is
			// removed or its image changes.
			imageRef.acquire();
			fElement2Image.put(element, imageRef);
			fElement2Node.put(element, node);
			Set<E> elements = fNode2Elements.get(node);
			if (elements == null) {
				// LinkedHashSet keeps the elements in the order their images were first asked for.
				elements = new LinkedHashSet<E>();
				fNode2Elements.put(node, elements);
			}
			elements.add(element);
		}
		return imageRef.getSharedResource();
	}

	void removeElement(E element) {
		// An unknown element is a no-op. The entries are cleared before the image is released.
		final IImageReference imageRef = fElement2Image.remove(element);
		final INode node = fElement2Node.remove(element);
		if (node != null) {
			final Set<E> elements = fNode2Elements.get(node);
			if (elements != null) {
				elements.remove(element);
				if (elements.isEmpty()) {
					fNode2Elements.remove(node);
				}
			}
		}
		if (imageRef != null) {
			disposeImage(imageRef);
		}
	}

	private void imageChanged(INode node) {
		// The node's mapping is dropped so that the next getImage fetches a fresh reference.
		final Set<E> elements = fNode2Elements.remove(node);
		if (elements == null) {
			return;
		}
		final List<IImageReference> oldImages = new ArrayList<IImageReference>();
		for (final E element : elements) {
			fElement2Node.remove(element);
			final IImageReference imageRef = fElement2Image.remove(element);
			if (imageRef != null) {
				oldImages.add(imageRef);
			}
		}
		// The old images are released only by the runnable, after the viewer has stopped showing
		// them.
		fListener.update(ImmutableCollections.<E> asUnOrderedSet(elements), createDisposeRunnable(oldImages));
	}

	private void allImagesChanged() {
		// The images are copied before the maps are cleared, so they can be released later.
		final List<IImageReference> oldImages = new ArrayList<IImageReference>(fElement2Image.values());
		fElement2Image.clear();
		fElement2Node.clear();
		fNode2Elements.clear();
		fListener.updateAll(createDisposeRunnable(oldImages));
	}

	/**
	 * @return a runnable disposing the given images, run after the viewers no longer show them
	 */
	private Runnable createDisposeRunnable(final List<IImageReference> images) {
		return new Runnable() {

			@Override
			public void run() {
				for (final IImageReference imageRef : images) {
					disposeImage(imageRef);
				}
			}
		};
	}

	void dispose() {
		// Observation stops first, so no change notice arrives while the maps are emptied.
		fObserverHandle.remove();
		final List<IImageReference> images = new ArrayList<IImageReference>(fElement2Image.values());
		fElement2Image.clear();
		fElement2Node.clear();
		fNode2Elements.clear();
		for (final IImageReference imageRef : images) {
			disposeImage(imageRef);
		}
	}
}
