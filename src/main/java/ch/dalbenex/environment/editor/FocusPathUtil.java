package ch.dalbenex.environment.editor;

import ch.dalbenex.core.Statement;
import ch.dalbenex.environment.editor.selection.ISelectionDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates {@link FocusPath}s.
 */
public final class FocusPathUtil {

	private FocusPathUtil() {
		// utility class
	}

	/**
	 * @param statementPath the own statements from the root resource down to the element to focus (e.g. from
	 *            <code>Select.statementPath</code>)
	 * @param selectionDetails what is selected at the element, e.g. a property (none: the element itself)
	 * @return the focus path to the element
	 */
	public static FocusPath create(Iterable<Statement> statementPath, ISelectionDetail... selectionDetails) {
		// The iterable is read once, in order, because FocusPath takes a list.
		final List<Statement> statements = new ArrayList<Statement>();
		for (final Statement statement : statementPath) {
			statements.add(statement);
		}
		// No details gives an empty list, which selects the element itself; FocusPath copies this
		// view of the varargs array.
		return new FocusPath(statements, Arrays.asList(selectionDetails));
	}
}
