/*
 * Filter that keeps only workspace containers, such as projects and folders, and hides files; the
 * private constructor leaves the single shared INSTANCE as the only one.
 */
package ch.dalbenex.environment.wizard;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public final class ContainersOnlyViewerFilter extends ViewerFilter {

    public static final ContainersOnlyViewerFilter INSTANCE = new ContainersOnlyViewerFilter();

    private ContainersOnlyViewerFilter() {}

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return element instanceof IContainer;
    }
}
