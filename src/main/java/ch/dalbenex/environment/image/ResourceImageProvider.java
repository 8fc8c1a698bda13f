/*
 * Finds the image for a resource by looking up a provider aspect through SelectImageFromTypes. The
 * result is wrapped in a ClassImageDescriptor that records whether the resource is a class, an
 * enum or neither, and whether it may be a root. The plain variants skip this wrapping.
 * Descriptors become image references through the image cache, which dispose releases.
 */
package ch.dalbenex.environment.image;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.set.INodeSet;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.aspect.IResourceImageProviderAspect;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.ui.widget.cache.IResourceCache;
import ch.dalbenex.ui.widget.cache.ResourceReference;

import net.jcip.annotations.ThreadSafe;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

@ThreadSafe
public class ResourceImageProvider implements IResourceImageProvider {

	private final IResourceCache<ImageDescriptor, Image> fImageCache;

	/**
	 * Passed both to the aspect lookup and to each cached reference as its fallback.
	 */
	private final ImageDescriptor fErrorIcon;

	/**
	 * Returned whenever no aspect is found or the aspect yields null.
	 */
	private final ImageDescriptor fMissingIcon;

	public ResourceImageProvider(IResourceCache<ImageDescriptor, Image> imageCache,
			ImageDescriptor errorIcon, ImageDescriptor missingIcon) {
		fImageCache = imageCache;
		fErrorIcon = errorIcon;
		fMissingIcon = missingIcon;
	}

	@Override
	public IImageReference getImageForResource(IReadJobExecutor executor, INode resource) {
		return toImageReference(getImageDescriptorForResource(executor, resource));
	}

	@Override
	public ImageDescriptor getImageDescriptorForResource(IReadJobExecutor executor, INode resource) {
		INodeSet types = Select.types(executor, resource);
		ImageDescriptor plainImage = getPlainImage(executor, types, resource);
		ClassImageDescriptor.ClassType classType = getClassType(types);
		// The root check runs only for classes and enums, because && short-circuits when the type
		// is NONE.
		boolean isRoot = (classType != ClassImageDescriptor.ClassType.NONE)
				&& EnvironmentPlugin.getDefault().isAllowedRootType(executor, resource);
		return new ClassImageDescriptor(plainImage, classType, isRoot);
	}

	private ImageDescriptor getPlainImage(IReadJobExecutor executor, INodeSet types, INode resource) {
		// A class is pictured by the images of its superclasses, not by its own type set.
		if (types.contains(CorePackage.Class)) {
			return getImageDescriptorFromTypes(executor,
					Select.superclasses(executor, resource), resource);
		}
		return getImageDescriptorFromTypes(executor, types, resource);
	}

	private static ClassImageDescriptor.ClassType getClassType(INodeSet types) {
		// Enum is tested first, so a type set that holds both Enum and Class gives ENUM.
		if (types.contains(CorePackage.Enum)) {
			return ClassImageDescriptor.ClassType.ENUM;
		}
		if (types.contains(CorePackage.Class)) {
			return ClassImageDescriptor.ClassType.CLASS;
		}
		return ClassImageDescriptor.ClassType.NONE;
	}

	private ImageDescriptor getImageDescriptorFromTypes(IReadJobExecutor executor,
			INodeSet types, INode resource) {
		IResourceImageProviderAspect aspect = executor
				.execute(new SelectImageFromTypes(types, fErrorIcon));
		if (aspect == null) {
			return fMissingIcon;
		}
		ImageDescriptor imageDesc = aspect
				.getResourceImage(executor, resource);
		if (imageDesc == null) {
			return fMissingIcon;
		}
		return imageDesc;
	}

	private IImageReference toImageReference(ImageDescriptor imageDescriptor) {
		return ResourceReference.createReference(fImageCache, imageDescriptor,
				fErrorIcon);
	}

	@Override
	public IImageReference getImageForResourcePlain(IReadJobExecutor executor, INode resource) {
		return toImageReference(getImageDescriptorForResourcePlain(executor, resource));
	}

	@Override
	public ImageDescriptor getImageDescriptorForResourcePlain(IReadJobExecutor executor,
			INode resource) {
		INodeSet types = Select.types(executor, resource);
		if (types.contains(CorePackage.Class)) {
			types = Select.superclasses(executor, resource);
		}
		return getImageDescriptorFromTypes(executor, types, resource);
	}

	@Override
	public void dispose() {
		// The cache was supplied by the caller and is disposed here as well.
		fImageCache.dispose();
	}
}
