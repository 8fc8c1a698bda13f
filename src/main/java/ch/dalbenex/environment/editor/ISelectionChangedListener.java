package ch.dalbenex.environment.editor;

/**
 * Listener to the selection of a resource editor (not JFace's
 * {@link org.eclipse.jface.viewers.ISelectionChangedListener}). The resource editors define the callback; this bundle
 * only names the type.
 */
public interface ISelectionChangedListener {
	// the callback is declared by the resource editors
}
