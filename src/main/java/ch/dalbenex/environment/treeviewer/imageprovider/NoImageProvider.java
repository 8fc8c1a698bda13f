/*
 * Returns null for every node and holds no resources, so trees using it show no icons. create
 * builds a new instance on each call.
 */
package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;

import org.eclipse.swt.graphics.Image;

public final class NoImageProvider<C> implements ITreeImageProvider<C> {

    public void dispose() {
    }

    public Image getImage(ITreeNode<C> node) {
        return null;
    }

    public void setNodeProvider(ITreeNodeProvider<?, C> nodeProvider) {
    }
    
    public static <C> ITreeImageProvider<C> create() {
        return new NoImageProvider<C>();
    }
}
