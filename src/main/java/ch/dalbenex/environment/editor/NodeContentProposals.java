package ch.dalbenex.environment.editor;

/**
 * Home of the helpers for {@link INodeContentProposal}s that the resource editors use; this bundle only names the
 * type.
 */
public final class NodeContentProposals {

	/**
	 * Private, so no instance is ever created.
	 */
	private NodeContentProposals() {
		// utility class
	}
}
