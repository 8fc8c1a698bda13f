package ch.dalbenex.environment.editor;

import org.eclipse.ui.IEditorPart;

/**
 * An editor of the resources of the model (e.g. the DSL editor <code>ch.dalbenex.ui.editor.dslEditor</code>). It can
 * move to another input, or to another focus in its root resource, without being reopened.
 */
public interface IResourceEditor extends IEditorPart {

	/**
	 * Shows the given input: its resource, focused at its focus path.
	 */
	void showEditorInput(AbstractResourceEditorInput editorInput);
}
