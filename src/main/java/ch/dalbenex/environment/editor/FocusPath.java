package ch.dalbenex.environment.editor;

import ch.dalbenex.core.Statement;
import ch.dalbenex.environment.editor.selection.ISelectionDetail;
import ch.dalbenex.util.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.Immutable;

/**
 * The focus of a resource editor: the path of own statements from the root resource down to the focused element, and
 * details of what is selected there (e.g. a {@link ch.dalbenex.environment.editor.selection.PredicateSelection}). An
 * empty path focuses the root resource itself.
 */
@Immutable
public final class FocusPath {

	private final List<Statement> fStatements;

	private final List<ISelectionDetail> fSelectionDetails;

	/**
	 * @param statements the statements from the root resource down to the focused element
	 * @param selectionDetails the details of the selection at the focused element
	 */
	public FocusPath(List<Statement> statements, List<? extends ISelectionDetail> selectionDetails) {
		// Copied into unmodifiable lists, so later changes to the caller's lists never move the
		// focus.
		fStatements = Collections.unmodifiableList(new ArrayList<Statement>(statements));
		fSelectionDetails = Collections.unmodifiableList(new ArrayList<ISelectionDetail>(selectionDetails));
	}

	/**
	 * @return the first statement of the path, whose subject is the root resource
	 */
	public Statement getFirst() {
		if (fStatements.isEmpty()) {
			// An empty path focuses the root resource and has no first statement; check
			// getLastStatement() for null before calling this.
			throw Assert.fail("the focus path is empty"); //$NON-NLS-1$
		}
		return fStatements.get(0);
	}

	/**
	 * @return the last statement of the path, <code>null</code> if the root resource itself is focused
	 */
	@CheckForNull
	public Statement getLastStatement() {
		if (fStatements.isEmpty()) {
			return null;
		}
		// For the path [s1, s2, s3] this is s3.
		return fStatements.get(fStatements.size() - 1);
	}

	/**
	 * @return the first selection detail of the given type, <code>null</code> if there is none
	 */
	@CheckForNull
	public <T extends ISelectionDetail> T getSelectionDetail(Class<T> type) {
		// Details are searched in the order given; if two match the type, the earlier one wins.
		for (final ISelectionDetail detail : fSelectionDetails) {
			if (type.isInstance(detail)) {
				return type.cast(detail);
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FocusPath)) {
			return false;
		}
		final FocusPath other = (FocusPath) obj;
		// Order counts: the same statements in another order, or another selection detail, make a
		// different path.
		return fStatements.equals(other.fStatements) && fSelectionDetails.equals(other.fSelectionDetails);
	}

	@Override
	public int hashCode() {
		// Combines both list hashes, consistent with equals.
		return 31 * fStatements.hashCode() + fSelectionDetails.hashCode();
	}

	@Override
	public String toString() {
		return "FocusPath" + fStatements + fSelectionDetails; //$NON-NLS-1$
	}
}
