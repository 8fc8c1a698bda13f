/*
 * Shows the same shared package icon for every package node. The image reference acquired in the
 * constructor is released by dispose, and the node provider is not used. getImage returns the
 * reference's shared image, so callers must not dispose it themselves.
 */
package ch.dalbenex.environment.treeviewer.imageprovider;

import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;

import org.eclipse.swt.graphics.Image;

public class TreePackageImageProvider implements ITreeImageProvider<ch.dalbenex.core.Package> {

    private final IImageReference fImgRef;
    
    public TreePackageImageProvider() {
        this.fImgRef = ImageUtil.getImageReference("icons/as_icon_package.png"); 
        this.fImgRef.acquire();
    }
    
    public void dispose() {
        this.fImgRef.dispose();
    }

    public Image getImage(ITreeNode<ch.dalbenex.core.Package> node) {
        return this.fImgRef.getSharedResource();
    }

    public void setNodeProvider(ITreeNodeProvider<?, ch.dalbenex.core.Package> nodeProvider) {
    }

}
