/*
 * Fills a patch visitor from the XML file of each root resource the store knows. Each file is
 * parsed, its patches are replayed into the visitor, and the resource itself is then created in
 * the visitor. Failures are reported to the exception handler per resource, so one bad file does
 * not stop the rest.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.resourcepool.IInitialContents;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcestore.ILoadStoreExceptionHandler;
import ch.dalbenex.core.resourcestore.IResourceStore;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.InvalidContentException;
import ch.dalbenex.core.resourcestore.XMLResourceExtractor;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class MinimalResourceStoreInitialContents implements IInitialContents {

		private final IResourceStore fResourceStore;
		private final ILoadStoreExceptionHandler fExceptionHandler;


		public MinimalResourceStoreInitialContents(final IResourceStore resourceStore,
				final ILoadStoreExceptionHandler exceptionHandler) {
			super();
			fResourceStore = resourceStore;
			fExceptionHandler = exceptionHandler;
		}

		public void fill(final ISimplePatchVisitor patchVisitor) {
			try {
				for (final PackagedResource rootResource : fResourceStore.getAllRootResources()) {
					readPatch(patchVisitor, rootResource);
				}
			} catch (final IOException e) {
				fExceptionHandler.handle(e);
			}
		}

		private void readPatch(final ISimplePatchVisitor patchVisitor, final PackagedResource rootResource) {
			try {
				final IFile file = ProjectUtil.findFileFor(rootResource);
				// The stream is closed even when parsing fails, and a failure while closing goes
				// to the IOException branch below.
				try (InputStream contents = file.getContents()) {
					IRootResourceContent rootResourceContent = XMLResourceExtractor.INSTANCE.read(rootResource
							.getPackage(), contents);
					rootResourceContent.createPatch().iterateAllPatches(patchVisitor);
				}
			} catch (ResourcePoolException e) {
				fExceptionHandler.handle(rootResource, e);
			} catch (InvalidContentException e) {
				fExceptionHandler.handle(rootResource, e);
			} catch (CoreException | IOException e) {
				// Workspace and stream errors are wrapped as invalid content, so the handler sees
				// one kind of content error.
				fExceptionHandler.handle(rootResource, new InvalidContentException(e));
			}
			// Runs after any outcome above, so the resource is created even when its content could
			// not be read.
			patchVisitor.create(rootResource.getPackage(), rootResource.getResource());
		}

	}
