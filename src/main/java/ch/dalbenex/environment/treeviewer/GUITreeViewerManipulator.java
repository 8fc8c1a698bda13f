/*
 * Builds GUI viewer manipulators for a JFace tree viewer by creating a TreeViewerManipulator and
 * wrapping it, either normally or blocking.
 */
package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.ui.widget.viewer.GUIViewerManipulator;

import org.eclipse.jface.viewers.AbstractTreeViewer;

/** Wrapper extending the wrapper for an {@link IViewerManipulator} with a {@link Viewer}. */
public class GUITreeViewerManipulator {

	protected GUITreeViewerManipulator() {
	}

	public static <E> GUIViewerManipulator<E> wrap(final AbstractTreeViewer viewer, final TreeViewerManipulator.IViewerElementProvider<E> parentProvider) {
		return GUIViewerManipulator.wrap(TreeViewerManipulator.create(viewer, parentProvider));
	}
	
	/**
	 * Same as wrap, but uses GUIViewerManipulator.wrapBlocking around the tree manipulator.
	 */
	public static <E> GUIViewerManipulator<E> wrapBlocking(final AbstractTreeViewer viewer, final TreeViewerManipulator.IViewerElementProvider<E> parentProvider) {
		return GUIViewerManipulator.wrapBlocking(TreeViewerManipulator.create(viewer, parentProvider));
	}
}
