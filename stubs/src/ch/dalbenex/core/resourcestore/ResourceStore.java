/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the root-resource files of one scope. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.set.IPredicateSet;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.file.IAsFile;
import ch.dalbenex.util.file.IAsFolder;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.run.IJoinable;
import ch.dalbenex.util.run.JoinableProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the root resources of a scope in files: each resource folder (a location relative to the root folder of the
 * scope) holds packages as sub folders, and each package folder one file {@code <GUID>.asr} per root resource (see
 * {@link XMLResourceFormat}). Files are read and written through the converter; failed writes go to the exception
 * handler, which may ask to retry.
 */
public class ResourceStore implements IResourceStore {

	/** The file extension of root-resource files. */
	public static final String FILE_EXTENSION = "asr";

	private static final String FILE_SUFFIX = "." + FILE_EXTENSION;

	/** Runs the save tasks of a store (e.g. in a workspace job). */
	public interface ISaveResourceTaskExecutor {
		void executeSaveTask(ISaveResourceTask task);
	}

	/** Saves root resources of the store. */
	public interface ISaveResourceTask {
		/**
		 * Writes the file of the root resource with the statements (subject to its statements); an empty map deletes
		 * the file. The joinable is set when the file is written; the callback hears the result.
		 */
		void saveResource(Package pkg, INode rootResource, IMap<INode, ? extends IPredicateSet> statements,
				JoinableProxy joinable, IFinishCallback callback);
	}

	private static final IJoinable DONE = new IJoinable() {
		@Override
		public void join() {
			// done already
		}
	};

	private final IAsFolder fRoot;

	private final IResourceScope fScope;

	private final Set<String> fLocations;

	private final IResourceConverter fConverter;

	private final IExceptionHandler fExceptionHandler;

	private IListenerHandle fObservation = IListenerHandle.DUMMY;

	/** What the store last wrote into the file of each root resource ({@link #NO_FILE}: deleted it). */
	private final Map<PackagedResource, byte[]> fWritten = new ConcurrentHashMap<PackagedResource, byte[]>();

	private static final byte[] NO_FILE = new byte[0];

	/** The content of a root resource whose file was deleted: the root resource goes as well. */
	static final IRootResourceContentProvider DELETED = (pkg, rootResource) -> new RootResourceContent(pkg, rootResource,
			CollectionUtil.emptyMap());

	private final ISaveResourceTask fSaveTask = new ISaveResourceTask() {
		@Override
		public void saveResource(Package pkg, INode rootResource, IMap<INode, ? extends IPredicateSet> statements,
				JoinableProxy joinable, IFinishCallback callback) {
			boolean saved = false;
			try {
				saved = write(pkg, rootResource, statements);
			} finally {
				joinable.set(DONE);
				callback.finish(saved, saved);
			}
		}
	};

	/**
	 * @param root
	 *           the root folder of the scope
	 * @param locations
	 *           the resource folders, relative to the root folder
	 */
	public ResourceStore(IAsFolder root, IResourceScope scope, Set<String> locations, IResourceConverter converter,
			IExceptionHandler exceptionHandler) {
		fRoot = root;
		fScope = scope;
		fLocations = Collections.unmodifiableSet(new LinkedHashSet<String>(locations));
		fConverter = converter;
		fExceptionHandler = exceptionHandler;
	}

	/** @return true if the file name is one of a root-resource file */
	public static boolean isResourceFile(String fileName) {
		if (!fileName.endsWith(FILE_SUFFIX)) {
			return false;
		}
		try {
			new Resource(fileName.substring(0, fileName.length() - FILE_SUFFIX.length()));
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @return the root resource of the file name (the GUID before the extension)
	 * @throws NumberFormatException
	 *            if the name holds no GUID
	 */
	public static INode createResourceFromFileName(String fileName) {
		String name = fileName.endsWith(FILE_SUFFIX) ? fileName.substring(0, fileName.length() - FILE_SUFFIX.length())
				: fileName;
		return new Resource(name);
	}

	/** @return the file name of the root resource */
	public static String getFileName(INode rootResource) {
		return rootResource + FILE_SUFFIX;
	}

	@Override
	public IResourceScope getScope() {
		return fScope;
	}

	@Override
	public Set<PackagedResource> getAllRootResources() throws IOException {
		Set<PackagedResource> result = new LinkedHashSet<PackagedResource>();
		for (String location : fLocations) {
			IAsFolder folder = fRoot.getSubFolder(location);
			if (folder.exists()) {
				collect(location, "", toFile(folder), result);
			}
		}
		return result;
	}

	private void collect(String location, String subPath, File folder, Set<PackagedResource> result)
			throws IOException {
		File[] children = folder.listFiles();
		if (children == null) {
			throw new IOException("Cannot list the folder " + folder);
		}
		Arrays.sort(children);
		Package pkg = Package.create(fScope, location, subPath);
		for (File child : children) {
			if (child.isFile() && isResourceFile(child.getName())) {
				result.add(new PackagedResource(pkg, createResourceFromFileName(child.getName())));
			}
		}
		for (File child : children) {
			if (child.isDirectory() && !child.getName().startsWith(".")) {
				collect(location, subPath.isEmpty() ? child.getName() : subPath + '/' + child.getName(), child, result);
			}
		}
	}

	/** @return the local folder of a folder with a file: URL */
	private static File toFile(IAsFolder folder) throws IOException {
		URL url = folder.getUrl();
		if (!"file".equals(url.getProtocol())) {
			throw new IOException("Resource folder not in the local file system: " + url);
		}
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getPath());
		} catch (IllegalArgumentException e) {
			return new File(url.getPath());
		}
	}

	/** @return the file of the root resource of the package */
	protected IAsFile getFile(Package pkg, INode rootResource) {
		IAsFolder folder = fRoot.getSubFolder(pkg.getLocation());
		if (!pkg.getSubPath().isEmpty()) {
			folder = folder.getSubFolder(pkg.getSubPath());
		}
		return folder.getFile(getFileName(rootResource));
	}

	/**
	 * @throws InvalidContentException
	 *            if the file is missing or cannot be read
	 */
	@Override
	public IRootResourceContent loadResource(Package pkg, INode rootResource) throws InvalidContentException {
		IAsFile file = getFile(pkg, rootResource);
		if (!file.exists()) {
			throw new InvalidContentException("Missing resource file " + getFileName(rootResource) + " in " + pkg);
		}
		try (InputStream in = file.getContents()) {
			IRootResourceContent content = fConverter.read(pkg, in);
			if (!content.getRootResource().equals(rootResource)) {
				throw new InvalidContentException("The file " + getFileName(rootResource) + " holds the root resource "
						+ content.getRootResource());
			}
			return content;
		} catch (IOException e) {
			throw new InvalidContentException("Cannot read " + getFileName(rootResource) + " in " + pkg, e);
		}
	}

	/** Hands the save task of this store to the executor, which calls it for each root resource to save. */
	public void saveResource(ISaveResourceTaskExecutor executor) {
		executor.executeSaveTask(fSaveTask);
	}

	/** Writes the file of the root resource now. */
	public void saveResource(Package pkg, INode rootResource, IMap<INode, ? extends IPredicateSet> statements,
			IFinishCallback callback) {
		fSaveTask.saveResource(pkg, rootResource, statements, new JoinableProxy(), callback);
	}

	/** @return true if the file was written (or deleted); false if the handler gave up */
	private boolean write(Package pkg, INode rootResource, IMap<INode, ? extends IPredicateSet> statements) {
		byte[] bytes = null;
		while (true) {
			try {
				IAsFile file = getFile(pkg, rootResource);
				if (statements.isEmpty()) {
					fWritten.put(new PackagedResource(pkg, rootResource), NO_FILE);
					delete(file);
					return true;
				}
				if (bytes == null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					fConverter.write(new RootResourceContent(pkg, rootResource, statements), out);
					bytes = out.toByteArray();
				}
				fWritten.put(new PackagedResource(pkg, rootResource), bytes);
				file.write(new ByteArrayInputStream(bytes));
				return true;
			} catch (IOException e) {
				if (fExceptionHandler.handleException(e) != IExceptionHandler.Resolution.RETRY) {
					return false;
				}
			}
		}
	}

	private static void delete(IAsFile file) throws IOException {
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Tells the listener of each root resource whose file someone added, changed or removed, with the content to put
	 * in the model: the file's, or none when the file is gone. Ends with {@link #dispose()}.
	 */
	void observeRootResources(final IRootResourceChangeListener listener) {
		fObservation = fRoot.addFileChangeListener(new IAsFolder.IFileChangeListener() {

			@Override
			public void fileChanged(String relativePath) {
				int slash = relativePath.lastIndexOf('/');
				String fileName = relativePath.substring(slash + 1);
				if (slash < 0 || !isResourceFile(fileName)) {
					return;
				}
				String folder = relativePath.substring(0, slash);
				for (String location : fLocations) {
					if (folder.equals(location) || folder.startsWith(location + '/')) {
						Package pkg = Package.create(fScope, location, folder.substring(Math.min(folder.length(), location.length() + 1)));
						INode rootResource = createResourceFromFileName(fileName);
						if (Arrays.equals(fWritten.get(new PackagedResource(pkg, rootResource)), read(getFile(pkg, rootResource)))) {
							return; // the store's own save: the model holds it already, maybe with newer changes
						}
						listener.rootResourceChanged(pkg, rootResource, getFile(pkg, rootResource).exists() ? ResourceStore.this : DELETED);
					}
				}
			}
		});
	}

	private static byte[] read(IAsFile file) {
		if (!file.exists()) {
			return NO_FILE;
		}
		try (InputStream in = file.getContents()) {
			return in.readAllBytes();
		} catch (IOException e) {
			return NO_FILE;
		}
	}

	interface IRootResourceChangeListener {

		void rootResourceChanged(Package pkg, INode rootResource, IRootResourceContentProvider content);
	}

	/** Stops the observation of the files. */
	public void dispose() {
		fObservation.remove();
	}

	@Override
	public String toString() {
		List<String> locations = new ArrayList<String>(fLocations);
		return "ResourceStore of " + fScope.getName() + " " + locations + " (" + fConverter + ")";
	}
}
