/*
 * Labels scope nodes by name and refreshes the labels of a project's nodes when that project
 * changes in the workspace. getLabel records each labelled node under its scope in a multimap. On
 * a project change, the workspace listener looks up the nodes recorded for a ProjectScope of that
 * project, asks the node provider's viewer manipulator to update each one, then drops the entry. A
 * node-removal listener registered in setNodeProvider also forgets removed children. dispose
 * unhooks both listeners.
 */
package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.resource.DefaultProjectResourceChangeListener;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeChangeListener;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;
import ch.dalbenex.util.collection.MultiMapUnOrdered;
import ch.dalbenex.util.collection.SimpleList;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.services.IDisposable;

public class TreeScopeLabelProvider implements ITreeLabelProvider<IResourceScope>, IDisposable {

	private final MultiMapUnOrdered<IResourceScope, ITreeNode<IResourceScope>> fProject2TreeNode;
	private final IResourceChangeListener fResourceChangeListener;
	@CheckForNull
	private ITreeNodeProvider<?, IResourceScope> fNodeProvider;
	private IListenerHandle fNodeRemovalListener;

	public TreeScopeLabelProvider() {
		fProject2TreeNode = new MultiMapUnOrdered<IResourceScope, ITreeNode<IResourceScope>>();
		fNodeProvider = null;
		// A do-nothing handle, so setNodeProvider and dispose can call remove() before any real
		// listener exists.
		fNodeRemovalListener = IListenerHandle.DUMMY;
		fResourceChangeListener = new DefaultProjectResourceChangeListener() {
			public void projectChanged(final IProject project) {
				// Project changes that arrive before setNodeProvider has run are ignored, since
				// there is no viewer manipulator to notify yet.
				if (fNodeProvider == null) {
					return;
				}
				// The loop runs over a copy of the recorded nodes, so it does not walk the
				// multimap's own collection while updates run.
				final Iterable<ITreeNode<IResourceScope>> projectNodes = new SimpleList<ITreeNode<IResourceScope>>(fProject2TreeNode.get(new ProjectScope(project)));
				for (final ITreeNode<IResourceScope> current : projectNodes) {
					fNodeProvider.getViewerManipulator().update(current);
				}
				// The project's entry is cleared after the updates, so only nodes whose label is
				// requested again get tracked.
				fProject2TreeNode.remove(new ProjectScope(project));
			}
		};
		// Registers only for POST_CHANGE, so the listener sees changes after the workspace has
		// applied them.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(fResourceChangeListener, IResourceChangeEvent.POST_CHANGE);
	}

	public String getLabel(final ITreeNode<IResourceScope> node) {
		// Recording the node here lets a later change of its project find it and refresh its
		// label.
		fProject2TreeNode.put(node.getElement(), node);
		return node.getElement().getName();
	}

	public void dispose() {
		fNodeRemovalListener.remove();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(fResourceChangeListener);
	}

	public void setNodeProvider(final ITreeNodeProvider<?, IResourceScope> nodeProvider) {
		fNodeProvider = nodeProvider;
		// Unregisters from any earlier node provider before registering with the new one.
		fNodeRemovalListener.remove();
		fNodeRemovalListener = fNodeProvider.addTreeNodeChangeListener(new ITreeNodeChangeListener<IResourceScope>() {
			
			public void childAdded(final ITreeNode<IResourceScope> child) {
			}

			public void childRemoved(final ITreeNode<IResourceScope> child) {
				// Removes only this node under its scope, so other nodes of the same scope stay
				// tracked.
				fProject2TreeNode.remove(child.getElement(), child);
			}
			
		});
	}
}
