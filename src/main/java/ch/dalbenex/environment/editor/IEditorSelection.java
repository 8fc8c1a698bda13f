package ch.dalbenex.environment.editor;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;

import javax.annotation.CheckForNull;

/**
 * What a resource editor publishes as the element of its selection. It is adapted to
 * {@link ch.dalbenex.core.PackagedResource}, {@link ch.dalbenex.core.SubjectPredicate}, files, {@link FocusPath}s and
 * instance tokens by the {@link ch.dalbenex.environment.adapter.EditorSelectionAdapterFactory}.
 */
public interface IEditorSelection {

	/**
	 * @return the selected node, <code>null</code> if no node is selected
	 */
	@CheckForNull
	INode getNode();

	/**
	 * @return the object the editor shows for the selection (e.g. an instance token), <code>null</code> if there is none
	 */
	@CheckForNull
	Object getSelectedObject();

	/**
	 * @return the path from the root resource of the editor to the selection
	 */
	FocusPath getSelectionPath();

	/**
	 * @return the package of the root resource of the editor
	 */
	Package getPackage();
}
