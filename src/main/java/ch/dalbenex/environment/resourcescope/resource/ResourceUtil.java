package ch.dalbenex.environment.resourcescope.resource;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/** Helpers for workspace resources. */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * @return the container at the relative path below the container (the container itself for an empty path); it need
	 *         not exist
	 */
	public static IContainer getContainerRelativeToContainer(IContainer container, IPath relativePath) {
		// makeRelative drops a leading slash, so "/a/b" and "a/b" name the same container.
		IPath path = relativePath.makeRelative();
		if (path.isEmpty()) {
			return container;
		}
		// The workspace root holds only projects. A single segment names a project. A deeper path
		// goes to the root as a full workspace path, so "p/src" becomes the folder "/p/src" of
		// project p.
		if (container instanceof IWorkspaceRoot) {
			IWorkspaceRoot root = (IWorkspaceRoot) container;
			if (path.segmentCount() == 1) {
				return root.getProject(path.segment(0));
			}
			return root.getFolder(path.makeAbsolute());
		}
		return container.getFolder(path);
	}

	/** Creates the folder and its missing parent folders. */
	public static void mkdirs(IContainer container) throws CoreException {
		// The recursion stops at the first existing ancestor. Projects and the root are never
		// created here.
		if (container.exists() || !(container instanceof IFolder)) {
			return;
		}
		IContainer parent = container.getParent();
		// Parents are created before the child so that create finds its parent in place.
		if (parent != null) {
			mkdirs(parent);
		}
		((IFolder) container).create(true, true, null);
	}

	/** Adds a marker of the type with the message and severity ({@link IMarker#SEVERITY_ERROR} etc.) to the resource. */
	public static void addMarker(String markerType, IResource resource, String message, int severity) throws CoreException {
		IMarker marker = resource.createMarker(markerType);
		marker.setAttribute(IMarker.MESSAGE, message);
		marker.setAttribute(IMarker.SEVERITY, severity);
	}
}
