package ch.dalbenex.environment.editor.selection;

/**
 * A detail of the selection of a resource editor beyond the statement path of a {@link
 * ch.dalbenex.environment.editor.FocusPath}, e.g. the property that is selected ({@link PredicateSelection}).
 */
public interface ISelectionDetail {
	// marker interface
}
