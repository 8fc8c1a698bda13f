package ch.dalbenex.environment.editor;

import ch.dalbenex.core.PackagedResource;

/**
 * The input of an editor of an aggregated (not root) resource, as chosen by the model's aggregated resource editors
 * (see {@link ch.dalbenex.environment.action.OpenResourceAction}). It is not saved with the workbench.
 */
public class AggregatedResourceEditorInput extends AbstractResourceEditorInput {

	/**
	 * Inherits a null persistable, so these inputs are dropped when the workbench closes.
	 */
	public AggregatedResourceEditorInput(PackagedResource resource) {
		super(resource);
	}
}
