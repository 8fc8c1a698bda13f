/*
 * Contract for supplying an icon for a node, where a null result means no special image. The
 * nested Dummy is the implementation named by the annotation, and it always returns null.
 */
package ch.dalbenex.environment.aspect;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.aspect.DummyImplementation;
import ch.dalbenex.core.aspect.NullAllowed;
import ch.dalbenex.core.job.IReadJobExecutor;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;

@DummyImplementation(IResourceImageProviderAspect.Dummy.class)
public interface IResourceImageProviderAspect {

	/**
	 * Callers must handle null; implementations return it when they have no image for the node.
	 */
	@NullAllowed
	@CheckForNull
	ImageDescriptor getResourceImage(final IReadJobExecutor readJobExecutor, final INode navigationNode);

	/**
	 * No-op implementation that gives no image for any node.
	 */
	public class Dummy implements IResourceImageProviderAspect {

		@CheckForNull
		@Override
		public ImageDescriptor getResourceImage(final IReadJobExecutor readJobExecutor, final INode navigationNode) {
			return null;
		}

	}

}
