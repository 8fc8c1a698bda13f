package ch.dalbenex.environment.editor;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.ImageUtil;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of an editor of a resource of the model. Two inputs are equal when they are of the same class and edit the
 * same resource, whatever else they carry (e.g. the focus): so the workbench finds the editor already open for the
 * resource, which then moves to the new input ({@link IResourceEditor#showEditorInput(AbstractResourceEditorInput)}).
 */
public abstract class AbstractResourceEditorInput extends PlatformObject implements IEditorInput {

	private final PackagedResource fResource;

	protected AbstractResourceEditorInput(PackagedResource resource) {
		fResource = resource;
	}

	/**
	 * @return the resource edited
	 */
	public PackagedResource getResource() {
		return fResource;
	}

	private static IReadJobExecutor getReadJobExecutor() {
		return EnvironmentPlugin.getGlobalReadJobExecutor(false);
	}

	@Override
	public boolean exists() {
		return Select.exists(getReadJobExecutor(), fResource);
	}

	@Override
	@CheckForNull
	public ImageDescriptor getImageDescriptor() {
		final IReadJobExecutor executor = getReadJobExecutor();
		// A resource that no longer exists gets no image (null), not a lookup on a missing
		// resource.
		if (!Select.exists(executor, fResource)) {
			return null;
		}
		return ImageUtil.getImageDescriptorForResource(executor, fResource.getResource());
	}

	/**
	 * @return the simple name of the resource, its id if it has none
	 */
	@Override
	public String getName() {
		final String name = Select.simpleName(getReadJobExecutor(), fResource.getResource());
		// With no simple name, the bare resource's toString is used, so the title is never null.
		if (name == null) {
			return fResource.getResource().toString();
		}
		return name;
	}

	/**
	 * @return the full name of the resource, its name if it no longer exists
	 */
	@Override
	public String getToolTipText() {
		final IReadJobExecutor executor = getReadJobExecutor();
		// A resource that no longer exists has no full name; getName falls back to the resource
		// itself.
		if (!Select.exists(executor, fResource)) {
			return getName();
		}
		return Select.fullName(executor, fResource);
	}

	@Override
	@CheckForNull
	public IPersistableElement getPersistable() {
		// Not saved with the workbench by default; RootResourceEditorInput overrides this.
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class, not instanceof: a root and an aggregated input of the same resource differ,
		// and equals stays symmetric across subclasses.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return fResource.equals(((AbstractResourceEditorInput) obj).fResource);
	}

	@Override
	public int hashCode() {
		// Only the resource counts, as in equals, so inputs that differ only in focus hash alike.
		return fResource.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + fResource + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
