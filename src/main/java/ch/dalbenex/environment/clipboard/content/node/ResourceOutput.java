/*
 * Bundles a request to put one resource on the clipboard: a read job executor, the package, the
 * resource and a cut flag. These are the four values the ResourceData constructor takes, and they
 * are stored and returned unchanged.
 */
package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.environment.clipboard.IClipboardOutput;

public class ResourceOutput implements IClipboardOutput {

	private final IReadJobExecutor fExecutor;
	/**
	 * True for a cut and false for a copy. A copy makes the built transfer list require new
	 * resources.
	 */
	private final boolean fCut;
	private final Package fPkg;
	private final Resource fResource;

	public ResourceOutput(IReadJobExecutor executor, Package pkg, Resource resource, boolean cut) {
		fExecutor = executor;
		fCut = cut;
		fPkg = pkg;
		fResource = resource;
	}

	public IReadJobExecutor getReadJobExecutor() {
		return fExecutor;
	}

	public boolean cut() {
		return fCut;
	}

	public Package getPackage() {
		return fPkg;
	}

	public Resource getResource() {
		return fResource;
	}
}
