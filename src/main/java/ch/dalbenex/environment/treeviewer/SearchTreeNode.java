/*
 * Tree node whose label is its element's toString, with no image and a child provider from
 * EmptyTreeNodeProvider.create; the parent may be null.
 */
package ch.dalbenex.environment.treeviewer;

import javax.annotation.CheckForNull;

import org.eclipse.swt.graphics.Image;

public class SearchTreeNode<E> extends AbstractTreeNode<E> {

  public SearchTreeNode(@CheckForNull final ITreeNode<?> parent, final E element) {
    super(parent, element, EmptyTreeNodeProvider.create());
  }

  @Override
  public String getLabel() {
    return getElement().toString();
  }

  @Override
  public Image getImage() {
    return null;
  }
}
