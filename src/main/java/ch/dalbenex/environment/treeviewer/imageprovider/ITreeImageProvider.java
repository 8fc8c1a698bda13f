/*
 * Gives each tree node a possibly null image, can be linked to the tree's node provider, and frees
 * its resources on dispose.
 */
package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;

import javax.annotation.CheckForNull;

import org.eclipse.swt.graphics.Image;

public interface ITreeImageProvider<E> {
    @CheckForNull
    Image getImage(ITreeNode<E> node);
    
    void setNodeProvider(ITreeNodeProvider<?, E> nodeProvider);
    
    void dispose();
}
