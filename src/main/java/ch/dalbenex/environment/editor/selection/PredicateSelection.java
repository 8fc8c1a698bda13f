/*
 * Records a selected property as a subject and predicate pair, a detail that a focus path carries
 * beyond its statements; pairs of equal nodes are equal and hash alike, so otherwise equal focus
 * paths holding them compare equal.
 */
package ch.dalbenex.environment.editor.selection;

import ch.dalbenex.core.INode;

/**
 * A property is selected, not a statement: the values of the predicate of the subject.
 */
public final class PredicateSelection implements ISelectionDetail {

	private final INode fSubject;

	private final INode fPredicate;

	/**
	 * Both nodes must be non-null, as the package default requires; equals and hashCode
	 * dereference them unchecked.
	 */
	public PredicateSelection(INode subject, INode predicate) {
		fSubject = subject;
		fPredicate = predicate;
	}

	public INode getSubject() {
		return fSubject;
	}

	public INode getPredicate() {
		return fPredicate;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PredicateSelection)) {
			return false;
		}
		final PredicateSelection other = (PredicateSelection) obj;
		return fSubject.equals(other.fSubject) && fPredicate.equals(other.fPredicate);
	}

	@Override
	public int hashCode() {
		return 31 * fSubject.hashCode() + fPredicate.hashCode();
	}

	@Override
	public String toString() {
		return "PredicateSelection(" + fSubject + ", " + fPredicate + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
