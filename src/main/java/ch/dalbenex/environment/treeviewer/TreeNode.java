/*
 * Tree node whose label and image are computed on each request by the label and image providers
 * given at construction, each receiving the node itself. The parent, the element and the child
 * provider go to AbstractTreeNode. The nested factory builds such nodes and is shared as
 * DEFAULT_FACTORY, and createDummy assembles a node from fixed default providers.
 */
package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.environment.treeviewer.imageprovider.ITreeImageProvider;
import ch.dalbenex.environment.treeviewer.imageprovider.NoImageProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.ITreeLabelProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.ToStringLabelProvider;

import javax.annotation.CheckForNull;

import org.eclipse.swt.graphics.Image;

public class TreeNode<E> extends AbstractTreeNode<E> {

  /**
   * Shared stateless factory; its bound of Object lets createTreeNode produce nodes for any
   * element type.
   */
  public static final ITreeNodeFactory<Object> DEFAULT_FACTORY= new TreeNodeFactory<Object>();

  private final ITreeLabelProvider<E>          fLabelProvider;
  private final ITreeImageProvider<E>          fImageProvider;

  private static class TreeNodeFactory<B> implements ITreeNodeFactory<B> {
    @Override
    public <E extends B> ITreeNode<E> createTreeNode(final ITreeNode<?> parent, final E element,
        final ITreeNodeProvider<? super E, ?> childNodeProvider, final ITreeLabelProvider<E> labelProvider,
        final ITreeImageProvider<E> imageProvider) {
      return new TreeNode<E>(parent, element, childNodeProvider, labelProvider, imageProvider);
    }
  }

  public TreeNode(@CheckForNull final ITreeNode<?> 	        parent, 
                  			final E        				            element, 
                  			final ITreeNodeProvider<? super E,?>	provider, 
                  			final ITreeLabelProvider<E>      	  labelProvider, 
                  			final ITreeImageProvider<E>       	imageProvider) {
    super(parent, element, provider);
    fLabelProvider= labelProvider;
    fImageProvider= imageProvider;
  }

  @Override
  public Image getImage() {
    return fImageProvider.getImage(this);
  }

  @Override
  public String getLabel() {
    return fLabelProvider.getLabel(this);
  }

  /**
   * Builds a node from the EmptyTreeNodeProvider, ToStringLabelProvider and NoImageProvider
   * factories, needing only a parent and an element.
   */
  public static <E> TreeNode<E> createDummy(final ITreeNode<?> parent, final E element) {
    return new TreeNode<E>(parent, element, EmptyTreeNodeProvider.create(), ToStringLabelProvider.create(),
        NoImageProvider.create());
  }

}
