/*
 * Turns image change notifications into refreshes of a tree viewer and forgets cached images for
 * nodes removed from the tree. setNodeProvider must be called before any notification arrives,
 * because the refresh path gets the viewer manipulator from the node provider and asserts that it
 * is set. That call subscribes to child removals and registers the internal refresh listener on
 * this provider. dispose removes both subscriptions before the base class cleans up.
 */
package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.environment.image.IResourceImageProvider;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeChangeListener;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;
import ch.dalbenex.ui.widget.viewer.IAsyncViewerManipulator;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.IUnOrderedSet;
import ch.dalbenex.util.listener.CompoundListenerHandle;
import ch.dalbenex.util.listener.IListenerHandle;

import javax.annotation.CheckForNull;

public abstract class AbstractTreeImageProvider<D> extends AbstractViewerImageProvider<ITreeNode<D>> implements ITreeImageProvider<D> {

    private final IViewerImageProvider.IImageChangeListener<ITreeNode<D>> fImageChangeListener;
    
    private IListenerHandle fListenerHandles = IListenerHandle.DUMMY;
    
    @CheckForNull
    private ITreeNodeProvider<?, D> fNodeProvider = null;

    public AbstractTreeImageProvider() {

        fImageChangeListener = createImageChangeListener();
    }

    public AbstractTreeImageProvider(IGuiSessionProvider sessionProvider, IResourceImageProvider imageProvider) {
        super(sessionProvider, imageProvider);
        fImageChangeListener = createImageChangeListener();
    }

    private IViewerImageProvider.IImageChangeListener<ITreeNode<D>> createImageChangeListener() {
        return new IViewerImageProvider.IImageChangeListener<ITreeNode<D>>() {

            public void update(IUnOrderedSet<? extends ITreeNode<D>> nodes, Runnable asyncRunnable) {
                
                // An empty set refreshes nothing, so the completion callback runs at once. One
                // node uses the single-element update, and two or more use the batch update.
                switch (nodes.size()) {
                case 0:
                    asyncRunnable.run();
                    break;
                case 1:
                    getViewerManipulator().update(nodes.getFirst(), asyncRunnable);
                    break;
                default:
                    getViewerManipulator().updateAll(nodes, asyncRunnable);
                    break;
                }
            }

            public void updateAll(Runnable asyncRunnable) {
                // A full refresh makes no viewer call here and only signals completion.
                asyncRunnable.run();
            }
        };
    }
    
    public void dispose() {
        fListenerHandles.remove();
        super.dispose();
    }
    
    private IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator() {
        Assert.assertNotNull(fNodeProvider);
        return fNodeProvider.getViewerManipulator();
    }

    public void setNodeProvider(ITreeNodeProvider<?, D> nodeProvider) {
        // A second call fails this assertion, so each instance serves at most one node provider.
        Assert.assertNull("node provider already set", fNodeProvider); //$NON-NLS-1$
        this.fNodeProvider = nodeProvider;
        IListenerHandle nodeListenerHandle = nodeProvider.addTreeNodeChangeListener(new ITreeNodeChangeListener<D>() {

            public void childAdded(ITreeNode<D> child) {
            }

            public void childRemoved(ITreeNode<D> child) {
                elementRemoved(child);
            }
        });
        // Combining both handles lets dispose detach the node listener and the image listener with
        // a single remove call.
        fListenerHandles = new CompoundListenerHandle(new IListenerHandle[] {nodeListenerHandle, addListener(fImageChangeListener)});
    }
}
