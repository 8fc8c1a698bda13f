/*
 * Finds the directory holding the Dalbenex projects, and the parent directory of a bundle, as URLs
 * or as files. Each URL method picks its source through isDevelopmentWorkspace: the Eclipse
 * workspace and its projects, or the location of this class or of a bundle. The File methods pass
 * that URL through FileLocator.toFileURL, put back a trailing slash the conversion dropped, and
 * then hand it to URLUtil.getFile. Checked exceptions on these paths end in throw Assert.fail(e).
 */
package ch.dalbenex.environment.util.detect;

import ch.dalbenex.platform.bundle.IBundle;
import ch.dalbenex.platform.bundle.OSGIBundle;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.file.IAsFolder;
import ch.dalbenex.util.io.URLUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PathLocator  implements IPathLocator{
	
	/**
	 * Not forced, so under Platform.inDevelopmentMode() it takes the class- and bundle-location
	 * branches, and otherwise the workspace branches.
	 */
	public final static IPathLocator INSTANCE = new PathLocator(false);
	
	/**
	 * The first workspace project whose name starts with this prefix decides the project
	 * directory.
	 */
	private static String DALBENEX_PROJECT_PREFIX = "ch.dalbenex.";

	private final boolean fForceDevelopmentWorkspace;
	

	
	public PathLocator(boolean pForceDevelopmentWorkspace) {
		super();
		fForceDevelopmentWorkspace = pForceDevelopmentWorkspace;
	}


public URL getDalbenexProjectDirectoryURL() {
	// The workspace and Platform calls below need a running platform.
	Assert.assertTrue("platform must run", Platform.isRunning());
	if(isDevelopmentWorkspace()){
		IWorkspaceRoot lWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		return getWorkspaceRootOrProjectLocationParent(lWorkspaceRoot);
	}else{
		return URLUtil.toParentDirectory(URLUtil.getProjectRoot(PathLocator.class));
	}
}

/**
 * Returns the parent of the first matching project's location, in the order getProjects gives. For
 * example, ch.dalbenex.core at /ws/ch.dalbenex.core yields the parent /ws. A project whose URI
 * cannot become a URL is skipped, and with no match the workspace root location is used.
 */
private static URL getWorkspaceRootOrProjectLocationParent(final IWorkspaceRoot pWorkspaceRoot) {
	for(final IProject project: pWorkspaceRoot.getProjects()) {
		if(project.getName().startsWith(DALBENEX_PROJECT_PREFIX)) {
			try {
				return URLUtil.toParentDirectory(project.getLocationURI().toURL());
			} catch (MalformedURLException e) {
				// fall back to workspace location
			}
		}
	}
	try {
		return pWorkspaceRoot.getLocationURI().toURL();
	} catch (MalformedURLException e) {
		throw Assert.fail(e);
	}
}

/**
 * Outside development mode this is always true; inside it, only when the constructor forced it.
 */
private boolean isDevelopmentWorkspace() {
	if(Platform.inDevelopmentMode()){
		if(fForceDevelopmentWorkspace){
			return true;
		}else{
			return false;
		}
	}else{
		return true;
	}
}


public static URL getBundleRoot(IBundle pBundle) {
	try {
		IAsFolder lFolder = pBundle.getFolder("/");
		Assert.assertNotNull(lFolder);
		// Resolves the bundle's root folder to a platform URL and passes it through
		// URLUtil.jarURLToJarFileURL.
		return URLUtil.jarURLToJarFileURL(FileLocator.resolve(lFolder.getUrl()));
	} catch (IOException e) {
		throw Assert.fail(e);
	}
}

@Override
public URL getDalbenexBundleDirectoryURL(IBundle pBundle) {
	if(isDevelopmentWorkspace()){
		return URLUtil.toParentDirectory(getBundleRoot(pBundle));
	}else{
		// This branch takes the root of the resources plug-in's bundle; pBundle is not used here.
		Bundle lBundle = ResourcesPlugin.getPlugin().getBundle();
		return URLUtil.toParentDirectory(getBundleRoot(OSGIBundle.create(lBundle)));
	}
}

public static URL keepTrailingSlashIfSameProtocol(URL pURL, URL pHashedURL) throws MalformedURLException{
	if(!pHashedURL.getProtocol().equals(pURL.getProtocol())){
		return pHashedURL;
	}else if(!pURL.toExternalForm().endsWith("/")){
		return pHashedURL;
	}else{
		String lHashedUrlExternalForm = pHashedURL.toExternalForm();
		if(lHashedUrlExternalForm.endsWith("/")){
			return pHashedURL;
		}else{
			return new URL(lHashedUrlExternalForm + "/");
		}
	}
}

private static URL toFileURL(URL pURL) throws IOException{
	return keepTrailingSlashIfSameProtocol(pURL, FileLocator.toFileURL(pURL));
}

public File getDalbenexBundleDirectory(IBundle pBundle) {
	try {
		return URLUtil.getFile(toFileURL(getDalbenexBundleDirectoryURL(pBundle)));
	} catch (IOException e) {
		throw Assert.fail(e);
	}
}

public File getDalbenexProjectDirectory() {
	try {
		return URLUtil.getFile(toFileURL(getDalbenexProjectDirectoryURL()));
	} catch (IOException e) {
		throw Assert.fail(e);
	}
}
}
