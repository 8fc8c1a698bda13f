package ch.dalbenex.environment.resourcescope.scope;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.platform.bundle.IBundle;
import ch.dalbenex.util.file.IAsFile;
import ch.dalbenex.util.file.IAsFolder;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.Platform;

/**
 * The read-only scope of a built-in model that a bundle contributes. Its name is the model id; it is valid while the
 * bundle is installed; its files are the files of the bundle.
 */
public final class BundleScope implements IResourceScope {

	private final String fName;
	private final IBundle fBundle;

	public BundleScope(String name, IBundle bundle) {
		fName = name;
		fBundle = bundle;
	}

	public IBundle getBundle() {
		return fBundle;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public boolean isModifiable() {
		return false;
	}

	@Override
	public boolean isValid() {
		// The scope stays valid only while the platform still knows a bundle with that symbolic
		// name.
		return Platform.getBundle(fBundle.getSymbolicName()) != null;
	}

	@Override
	@CheckForNull
	public IAsFile getFile(String path) {
		// A missing bundle root or a read failure gives null, the same answer as a missing file.
		try {
			IAsFolder root = fBundle.getFolder("/");
			return root == null ? null : root.getFile(path);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public int hashCode() {
		// The hash combines the same two fields that equals compares.
		return fName.hashCode() * 31 + fBundle.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BundleScope)) {
			return false;
		}
		BundleScope other = (BundleScope) obj;
		return fName.equals(other.fName) && fBundle.equals(other.fBundle);
	}

	@Override
	public String toString() {
		return "BundleScope(" + fName + " of " + fBundle.getSymbolicName() + ")";
	}
}
