/*
 * Wraps an element as a parentless tree node with the given child provider; its label is the
 * element's toString, it has no image, and its own toString encloses the element's text in
 * "AdapterTN [...]".
 */
package ch.dalbenex.environment.treeviewer;

import org.eclipse.swt.graphics.Image;

public class TreeNodeAdapter<E> extends AbstractTreeNode<E> {

    public TreeNodeAdapter(final E element, final ITreeNodeProvider<E, ?> provider) {
        super(null, element, provider);
    }
    
    @Override
    public String getLabel() {
        return getElement().toString();
    }
    
    @Override
    public Image getImage() {
        return null;
    }
    
    @Override
    public String toString() {
        return new StringBuilder("AdapterTN [").append(getElement().toString()).append("]").toString();
    }

}
