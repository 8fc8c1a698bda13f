/*
 * Adapts ITreeNode objects to the JFace tree content interface: children, parent and whether
 * children exist all come from the node itself, and any object that is not an ITreeNode yields no
 * children, no parent and false.
 */
package ch.dalbenex.environment.treeviewer;

import javax.annotation.CheckForNull;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeNodeContentProvider implements ITreeContentProvider {

  @Override
  public Object[] getChildren(final Object treeNode) {
    if (!(treeNode instanceof ITreeNode)) {
      return new Object[] {};
    }
    final ITreeNode<?> fixedNode = (ITreeNode<?>)treeNode;
    return fixedNode.getChildren().toArray();
  }

  @Override
  @CheckForNull
  public Object getParent(final Object treeNode) {
    if (!(treeNode instanceof ITreeNode)) { return null; }
    final ITreeNode<?> fixedNode = (ITreeNode<?>)treeNode;
    return fixedNode.getParent();
  }

  public boolean hasChildren(final Object treeNode) {
    if (!(treeNode instanceof ITreeNode)) { return false; }
    final ITreeNode<?> fixedNode = (ITreeNode<?>)treeNode;
    return !fixedNode.getChildren().isEmpty();
  }

  /**
   * The viewer input is treated as the root node, so its children become the top-level rows and
   * the input itself is not shown.
   */
  @Override
  public Object[] getElements(final Object rootNode) {
    return getChildren(rootNode);
  }

  public void dispose() {
  }

  public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
  }
}
