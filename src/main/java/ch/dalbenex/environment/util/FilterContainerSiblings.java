/*
 * Viewer filter that keeps the given container and any other container, but hides non-container
 * elements and containers that share the given container's parent.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.util.ObjectUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FilterContainerSiblings extends ViewerFilter {
	private final IContainer fContainer;

	public FilterContainerSiblings(final IContainer container) {
		fContainer = container;
	}

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		if (element.equals(fContainer)) {
			return true;
		}
		if (!(element instanceof IContainer)) {
			return false;
		}
		// Parents are compared with ObjectUtil.objectEquals; equal parents mark a sibling, which
		// is hidden.
		if (ObjectUtil.objectEquals(fContainer.getParent(), ((IContainer) element).getParent())) {
			return false;
		}
		return true;
	}
}
