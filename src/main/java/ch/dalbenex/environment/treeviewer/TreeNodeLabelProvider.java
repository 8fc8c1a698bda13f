/*
 * Casts each viewer element to ITreeNode and returns that node's own label and image, so any other
 * element type fails with a ClassCastException.
 */
package ch.dalbenex.environment.treeviewer;

import javax.annotation.CheckForNull;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TreeNodeLabelProvider extends LabelProvider {

  @Override
  public String getText(final Object obj) {
    return ((ITreeNode<?>) obj).getLabel();
  }

  @Override
  @CheckForNull
  public Image getImage(final Object obj) {
    return ((ITreeNode<?>) obj).getImage();
  }

}
