package ch.dalbenex.environment.editor;

/**
 * A visitor of the {@link ch.dalbenex.environment.editor.selection.ISelectionDetail}s of a {@link FocusPath}. The
 * resource editors define the visits; this bundle only names the type.
 */
public interface ISelectionDetailVisitor {
	// the visits are declared by the resource editors
}
