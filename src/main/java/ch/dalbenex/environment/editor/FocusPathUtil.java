package ch.dalbenex.environment.editor;

import ch.dalbenex.core.Statement;
import ch.dalbenex.environment.editor.selection.ISelectionDetail;

import java.util.ArrayList;
import java.util.Collections;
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
	 * @return the focus path to the element, without selection details
	 */
	public static FocusPath create(Iterable<Statement> statementPath) {
		final List<Statement> statements = new ArrayList<Statement>();
		for (final Statement statement : statementPath) {
			statements.add(statement);
		}
		return new FocusPath(statements, Collections.<ISelectionDetail> emptyList());
	}
}
