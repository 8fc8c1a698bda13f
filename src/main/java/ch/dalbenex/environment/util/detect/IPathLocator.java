/*
 * Declares how to locate the Dalbenex project directory and a bundle's directory, each as a URL or
 * as a File.
 */
package ch.dalbenex.environment.util.detect;

import ch.dalbenex.platform.bundle.IBundle;

import java.io.File;
import java.net.URL;

public interface IPathLocator {
public URL getDalbenexProjectDirectoryURL();

public File getDalbenexProjectDirectory();

public URL getDalbenexBundleDirectoryURL(IBundle pBundle);

public File getDalbenexBundleDirectory(IBundle pBundle);
}
