/*
 * Takes tree node images from a JFace label provider by passing it the node's element. The node
 * provider is ignored, and dispose disposes the label provider and drops it.
 */
package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

public class JFaceBasedImageProvider<D> implements ITreeImageProvider<D> {
    @Nullable
    private ILabelProvider fJFaceLabelProvider;
    
    public JFaceBasedImageProvider(ILabelProvider jfaceLabelProvider) {
        this.fJFaceLabelProvider = jfaceLabelProvider;        
    }
    
    public Image getImage(ITreeNode<D> node) {
        return fJFaceLabelProvider.getImage(node.getElement());
    }

    public void dispose() {        
        fJFaceLabelProvider.dispose();
        // After dispose the field is null, so getImage is only valid before dispose.
        this.fJFaceLabelProvider = null;
    }

    public void setNodeProvider(ITreeNodeProvider<?, D> nodeProvider) {
    }

}
