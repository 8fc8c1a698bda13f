package ch.dalbenex.environment.treeviewer.labelprovider;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IResourceNameObserver;
import ch.dalbenex.core.listener.SimpleNameChangeListener;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeChangeListener;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ResultRunnable;
import ch.dalbenex.util.listener.CompoundListenerHandle;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

import net.jcip.annotations.ThreadSafe;

/**
 * Convenience implementation of {@link ITreeLabelProvider} for nodes showing resources: the label is the simple name of
 * the resource. When the name of a resource changes (as reported by the {@link IResourceNameObserver}), the nodes that
 * show it are updated through the viewer manipulator of the node provider.
 *
 * @param <D> the type of the elements of the nodes
 */
@ThreadSafe
public abstract class AbstractTreeLabelProvider<D> implements ITreeLabelProvider<D> {

	private static final String UNKNOWN_NAME = "?"; //$NON-NLS-1$

	private final IGuiSessionProvider fSessionProvider;

	private final IResourceNameObserver fResourceNameObserver;

	/**
	 * The nodes whose label has been asked for, by resource; guarded by itself
	 */
	private final Map<INode, Set<ITreeNode<D>>> fResource2Nodes = new HashMap<INode, Set<ITreeNode<D>>>();

	/**
	 * DUMMY until setNodeProvider registers the listeners.
	 */
	private IListenerHandle fListenerHandles = IListenerHandle.DUMMY;

	@CheckForNull
	private ITreeNodeProvider<?, D> fNodeProvider = null;

	public AbstractTreeLabelProvider() {
		this(EnvironmentPlugin.getGuiSessionProvider(false), EnvironmentPlugin.getResourceNameObserver());
	}

	public AbstractTreeLabelProvider(IGuiSessionProvider sessionProvider, IResourceNameObserver resourceNameObserver) {
		fSessionProvider = sessionProvider;
		fResourceNameObserver = resourceNameObserver;
	}

	protected abstract INode getResource(ITreeNode<D> node);

	@CheckForNull
	protected abstract Package getPackage(ITreeNode<D> node);

	@Override
	public String getLabel(final ITreeNode<D> node) {
		final INode resource = getResource(node);
		final Package package_ = getPackage(node);
		// The node is remembered before the name is read, so a rename arriving during the read
		// still updates it.
		rememberNode(resource, node);

		// The name is read synchronously on the display thread.
		final String name = EnvironmentUtil.displayExecSync(new ResultRunnable<String>() {

			@Override
			@CheckForNull
			protected String resultRun() {
				return Select.simpleName(getReadJobExecutor(package_), resource);
			}
		});
		// A resource without a readable name is shown as "?".
		if (name == null) {
			return UNKNOWN_NAME;
		}
		return name;
	}

	private IReadJobExecutor getReadJobExecutor(@CheckForNull Package package_) {
		if (package_ != null) {
			try {
				return fSessionProvider.getReadSession(package_.getScope());
			}
			catch (UnknownScopeException e) {
				// the scope has been removed meanwhile: read what is left globally
			}
		}
		return fSessionProvider.getReadSessionGlobal();
	}

	private void rememberNode(INode resource, ITreeNode<D> node) {
		synchronized (fResource2Nodes) {
			Set<ITreeNode<D>> nodes = fResource2Nodes.get(resource);
			if (nodes == null) {
				nodes = new HashSet<ITreeNode<D>>();
				fResource2Nodes.put(resource, nodes);
			}
			nodes.add(node);
		}
	}

	private void forgetNode(ITreeNode<D> node) {
		synchronized (fResource2Nodes) {
			// getResource must return the same resource as when the node was remembered, or the
			// node stays in the map.
			final INode resource = getResource(node);
			final Set<ITreeNode<D>> nodes = fResource2Nodes.get(resource);
			if (nodes != null) {
				nodes.remove(node);
				if (nodes.isEmpty()) {
					fResource2Nodes.remove(resource);
				}
			}
		}
	}

	/**
	 * Updates the nodes showing the given resource. They are forgotten until their labels are asked for again.
	 */
	private void nameChanged(INode resource) {
		final List<ITreeNode<D>> nodes;
		synchronized (fResource2Nodes) {
			// Removing the entry forgets the nodes; getLabel remembers them again when the viewer
			// asks.
			final Set<ITreeNode<D>> resourceNodes = fResource2Nodes.remove(resource);
			if (resourceNodes == null) {
				return;
			}
			// The copy is taken under the lock, and the viewer updates run outside it.
			nodes = new ArrayList<ITreeNode<D>>(resourceNodes);
		}
		// Read once into a local. Before setNodeProvider is called, nothing is updated.
		final ITreeNodeProvider<?, D> nodeProvider = fNodeProvider;
		if (nodeProvider == null) {
			return;
		}
		for (final ITreeNode<D> node : nodes) {
			nodeProvider.getViewerManipulator().update(node);
		}
	}

	@Override
	public void setNodeProvider(ITreeNodeProvider<?, D> nodeProvider) {
		// Only one node provider is allowed; a second call fails the assertion.
		Assert.assertNull("node provider already set", fNodeProvider); //$NON-NLS-1$
		fNodeProvider = nodeProvider;
		final IListenerHandle nodeListenerHandle = nodeProvider.addTreeNodeChangeListener(
				new ITreeNodeChangeListener<D>() {

					@Override
					public void childAdded(ITreeNode<D> child) {
						// the label is read when the viewer asks for it
					}

					@Override
					public void childRemoved(ITreeNode<D> child) {
						forgetNode(child);
					}
				});
		final IListenerHandle nameListenerHandle = fResourceNameObserver.addNameChangeListener(
				new SimpleNameChangeListener() {

					@Override
					public void notifyNameChanged(INode resource) {
						nameChanged(resource);
					}
				});
		fListenerHandles = new CompoundListenerHandle(nodeListenerHandle, nameListenerHandle);
	}

	@Override
	public void dispose() {
		// The listeners are removed before the map is cleared, so no late notice refills it.
		fListenerHandles.remove();
		fListenerHandles = IListenerHandle.DUMMY;
		synchronized (fResource2Nodes) {
			fResource2Nodes.clear();
		}
	}
}
