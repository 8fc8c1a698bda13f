/*
 * Serves one root resource whose content was loaded beforehand, returning that content or its load
 * error on request.
 */
package ch.dalbenex.environment;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.IRootResourceContentProvider;
import ch.dalbenex.core.resourcestore.InvalidContentException;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.IThrowableResult;

import javax.annotation.CheckForNull;

/**
 * A static {@link IRootResourceContentProvider} implementation delivering the
 * root resource parsed content.
 */
public class LoadedRootResourceContentProvider implements IRootResourceContentProvider {

	/**
	 * Both fields are final, so isFinished gives the same answer for the whole lifetime of the
	 * object.
	 */
	@CheckForNull
	private final PackagedResource fRootResource;

	@CheckForNull
	private final IThrowableResult<IRootResourceContent, InvalidContentException> fRootResourceContent;

	public LoadedRootResourceContentProvider(final PackagedResource rootResource,
			final IThrowableResult<IRootResourceContent, InvalidContentException> rootResourceContent) {
		super();
		fRootResource = rootResource;
		fRootResourceContent = rootResourceContent;
	}

	public PackagedResource getRootResource() {
		Assert.assertFalse("content was finished", isFinished());
		return fRootResource;
	}

	public boolean isFinished() {
		// A provider built with either value null counts as finished, and both accessors then fail
		// their assertion.
		return fRootResource == null || fRootResourceContent == null;
	}

	public IRootResourceContent loadResource(final Package package_, final INode resource)
			throws InvalidContentException {
		Assert.assertFalse("content was finished", isFinished());
		// A request for any other package or resource fails here, so only the exact pair held by
		// this provider is served.
		Assert.assertEquals(fRootResource.getPackage(), package_);
		Assert.assertEquals(fRootResource.getResource(), resource);
		// Returns the stored content, or throws the stored InvalidContentException if the result
		// holds one.
		return fRootResourceContent.getOrThrow();
	}

}
