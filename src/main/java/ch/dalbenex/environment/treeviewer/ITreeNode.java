package ch.dalbenex.environment.treeviewer;

import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * A node represents one Element that is shown in a viewer.
 * Also the entry points for all the editor-specific stuff.
 *
 * @param <E>
 *            The Element that this TINode represents
 */
public interface ITreeNode<E> extends IAdaptable {
	/**
	 * Get the Parent {@link ITreeNode} of this Tree Node. For the root node, this will be <code>null</code>.
	 *
	 * @return the Parent {@link ITreeNode}.
	 */
	@CheckForNull
	ITreeNode<?> getParent();

	/**
	 * Get the children of this {@link ITreeNode}.
	 *
	 * @return the children.
	 */
	List<? extends ITreeNode<?>> getChildren();

	/**
	 * Returns the text that is used for rendering the Element inside the Viewer.
	 *
	 * @return the Text as a String.
	 */
	String getLabel();

	/**
	 * If the Element should be rendered with an image the Image for this
	 * Element should be returned here.
	 *
	 * @return the Image or null if no Image is applicable for this node.
	 */
	@CheckForNull
	Image getImage();

	/**
	 * Returns the Element for which this TINode wraps the rendering behavior;
	 *
	 * @return the Element.
	 */
	E getElement();

}
