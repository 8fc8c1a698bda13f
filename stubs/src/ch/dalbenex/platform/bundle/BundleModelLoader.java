/* Stand-in for the maker's library ch.dalbenex.platform, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.platform.bundle;

import ch.dalbenex.core.classloader.ConstantClassProviderObserver;
import ch.dalbenex.core.classloader.IClassProvider;
import ch.dalbenex.core.resourcepool.ResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcestore.IExceptionHandler;
import ch.dalbenex.core.resourcestore.ILoadStoreExceptionHandler;
import ch.dalbenex.core.resourcestore.ResourceStore;
import ch.dalbenex.core.resourcestore.ResourceStoreInitialContents;
import ch.dalbenex.core.resourcestore.VersionTolerantResourceConverter;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.file.IAsFolder;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Loads the built-in model of a bundle into the resource pool: a read-only scope whose resource files are read by a
 * {@link ResourceStore} from the model folders of the bundle; its classes come from the bundle.
 */
public class BundleModelLoader {

	private final ResourcePool fResourcePool;

	private final IBundleScopeProvider fScopeProvider;

	private final ILoadStoreExceptionHandler fExceptionHandler;

	public BundleModelLoader(ResourcePool resourcePool, IBundleScopeProvider scopeProvider,
			ILoadStoreExceptionHandler exceptionHandler) {
		fResourcePool = resourcePool;
		fScopeProvider = scopeProvider;
		fExceptionHandler = exceptionHandler;
	}

	/**
	 * Adds the scope {@code scopeName} of the bundle with all resources of the given folders to the pool, unless the
	 * pool has the scope already. Errors go to the exception handler.
	 * 
	 * @param folders
	 *           folders of the bundle, '/'-separated, relative to the bundle root
	 */
	public void load(final IBundle bundle, String scopeName, Set<String> folders) {
		IResourceScope scope = fScopeProvider.getBundleScope(scopeName, bundle);
		if (fResourcePool.contains(scope)) {
			return;
		}
		try {
			IAsFolder root = bundle.getFolder("/");
			if (root == null) {
				throw new IOException("The bundle " + bundle.getSymbolicName() + " has no root folder");
			}
			ResourceStore store = new ResourceStore(root, scope, new LinkedHashSet<>(folders),
					VersionTolerantResourceConverter.READ_ONLY_CONVERTER, new IExceptionHandler() {
						@Override
						public Resolution handleException(IOException e) {
							fExceptionHandler.handle(e);
							return Resolution.IGNORE;
						}
					});
			IClassProvider classProvider = new IClassProvider() {
				@Override
				public Class<?> loadClass(String name) throws ClassNotFoundException {
					return bundle.loadClass(name);
				}
			};
			fResourcePool.addScope(scope, new ConstantClassProviderObserver(classProvider),
					new ResourceStoreInitialContents(store, fExceptionHandler));
		} catch (IOException e) {
			fExceptionHandler.handle(e);
		} catch (ResourcePoolException e) {
			fExceptionHandler.handle(new IOException("The built-in model " + scopeName + " of " + bundle.getSymbolicName()
					+ " cannot be loaded", e));
		}
	}
}
