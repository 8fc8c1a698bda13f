/*
 * Builds read-only root resource content from an editor's storage input. A resource node is made
 * from the input's name, and the packages matching it are selected in the global read session of
 * the GUI session provider; content is read only when exactly one package matches. The storage
 * stream is then parsed by the version-tolerant read-only converter, and every failure yields null
 * after info logging.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.InvalidContentException;
import ch.dalbenex.core.resourcestore.ResourceStore;
import ch.dalbenex.core.resourcestore.VersionTolerantResourceConverter;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.IUnOrderedSet;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IStorageEditorInput;

public class StorageEditorInputRootResourceContentFactory implements IRootResourceContentFactory<IStorageEditorInput> {

	/**
	 * Shared instance; the constructor is protected, so subclasses can still be created.
	 */
	public static final StorageEditorInputRootResourceContentFactory INSTANCE = new StorageEditorInputRootResourceContentFactory();
	
	protected StorageEditorInputRootResourceContentFactory() {
	}
	
	@Override
	@CheckForNull
	public IRootResourceContent createRootResourceContent(IStorageEditorInput storageInput) {
		INode resource = ResourceStore.createResourceFromFileName(storageInput.getName());
		IUnOrderedSet<Package> packages = Select.packages(EnvironmentPlugin.getGuiSessionProvider().getReadSessionGlobal(), resource);
		Package pkg = findBestPackage(packages);
		
		if (pkg == null) {
			return null;
		}

		return getContent(pkg, storageInput);
	}

	@CheckForNull
	private static IRootResourceContent getContent(Package pkg, IStorageEditorInput storageInput) {
		try {
			IStorage storage = storageInput.getStorage();
			try (InputStream contents = storage.getContents()) {
				// The try-with-resources closes the storage stream even when the converter throws.
				return VersionTolerantResourceConverter.READ_ONLY_CONVERTER.read(pkg, contents);
			} catch (InvalidContentException e) {
				// Invalid content, I/O and core errors are all handled alike: logged at info level
				// and turned into a null result.
				Assert.logInfo(e);
				return null;
			} catch (IOException e) {
				Assert.logInfo(e);
				return null;
			}
		} catch (CoreException e) {
			Assert.logInfo(e);
			return null;
		}
	}

	@CheckForNull
	private static Package findBestPackage(IUnOrderedSet<Package> packages) {
		// No match and several matches both give null, so an ambiguous name is treated like an
		// unknown one.
		if (packages.size() == 1) {
			return packages.getFirst();
		} else {
			return null;
		}
	}
}
