package ch.dalbenex.environment.editor;

import ch.dalbenex.core.INode;
import ch.dalbenex.ui.widget.text.contentassist.IContentProposal;

/**
 * A content proposal that proposes a node of the model.
 */
public interface INodeContentProposal extends IContentProposal {

	/**
	 * @return the node proposed
	 */
	INode getElement();
}
