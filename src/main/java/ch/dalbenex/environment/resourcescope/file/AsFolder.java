/*
 * Wraps a workspace project or folder as an IAsFolder. Files and subfolders are resolved by
 * relative path into new AsFile or AsFolder wrappers, which need not exist yet. create handles a
 * project differently from a folder. toUrl is shared with AsFile and prefers the resource's file
 * system location.
 */
package ch.dalbenex.environment.resourcescope.file;

import ch.dalbenex.environment.resourcescope.resource.ResourceUtil;
import ch.dalbenex.util.file.IAsFile;
import ch.dalbenex.util.file.IAsFolder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/** An {@link IAsFolder} over a workspace container (project or folder). */
public class AsFolder implements IAsFolder {

	private final IContainer fContainer;

	public AsFolder(IContainer container) {
		fContainer = container;
	}

	protected IContainer getContainer() {
		return fContainer;
	}

	@Override
	public boolean exists() {
		return fContainer.exists();
	}

	@Override
	public void create() throws IOException {
		try {
			// A project cannot be made through mkdirs: it must be created and then opened before
			// its members can be used.
			if (fContainer instanceof IProject) {
				IProject project = (IProject) fContainer;
				if (!project.exists()) {
					project.create(null);
				}
				if (!project.isOpen()) {
					project.open(null);
				}
			} else {
				ResourceUtil.mkdirs(fContainer);
			}
		} catch (CoreException e) {
			throw new IOException("Cannot create " + fContainer.getFullPath(), e);
		}
	}

	@Override
	public IAsFile getFile(String relativePath) {
		// new Path splits the string into segments, so "a/b.txt" names file b.txt inside folder a
		// of this container.
		return new AsFile(fContainer.getFile(new Path(relativePath)));
	}

	@Override
	public IAsFolder getSubFolder(String relativePath) {
		return new AsFolder(ResourceUtil.getContainerRelativeToContainer(fContainer, new Path(relativePath)));
	}

	@Override
	public URL getUrl() {
		return toUrl(fContainer);
	}

	/** @return the file system location of the resource, or its platform:/resource URL if it has none */
	static URL toUrl(IResource resource) {
		try {
			URI location = resource.getLocationURI();
			if (location != null) {
				return location.toURL();
			}
			// Without a local location, the workspace path is used instead; /proj/res.txt becomes
			// platform:/resource/proj/res.txt.
			return new URL("platform:/resource" + resource.getFullPath().toString());
		} catch (MalformedURLException e) {
			throw new IllegalStateException("No URL for " + resource.getFullPath(), e);
		}
	}

	@Override
	public int hashCode() {
		return fContainer.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing exact classes keeps an AsFolder from equalling a subclass wrapper over the
		// same container, so equals stays symmetric.
		return obj != null && obj.getClass() == getClass() && fContainer.equals(((AsFolder) obj).fContainer);
	}

	@Override
	public String toString() {
		return fContainer.getFullPath().toString();
	}
}
