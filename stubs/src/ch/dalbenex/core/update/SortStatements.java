/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: reorders the statements of a property. */
package ch.dalbenex.core.update;

import ch.dalbenex.core.Statement;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.util.convert.IConverter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the statements of one subject and predicate in one package by a key computed from each statement. The sort
 * is stable; if the order changes, the statements are removed and added again in the new order.
 */
public class SortStatements {

	private final SubjectPredicate fSubjectPredicate;

	private final IConverter<Statement, String> fKey;

	private final Comparator<String> fComparator;

	public SortStatements(SubjectPredicate subjectPredicate, IConverter<Statement, String> key, Comparator<String> comparator) {
		fSubjectPredicate = subjectPredicate;
		fKey = key;
		fComparator = comparator;
	}

	public void executeOn(IModifiable modifiable) {
		final List<Statement> statements = new ArrayList<Statement>();
		for (final Statement statement : Select.statements(modifiable, fSubjectPredicate.subject())) {
			if (statement.getPackage().equals(fSubjectPredicate.getPackage()) && statement.predicate().equals(fSubjectPredicate.predicate())) {
				statements.add(statement);
			}
		}
		final List<String> keys = new ArrayList<String>();
		for (final Statement statement : statements) {
			keys.add(fKey.convert(statement));
		}
		final List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < statements.size(); i++) {
			order.add(Integer.valueOf(i));
		}
		order.sort((a, b) -> fComparator.compare(keys.get(a.intValue()), keys.get(b.intValue())));

		boolean changed = false;
		for (int i = 0; i < order.size(); i++) {
			changed |= order.get(i).intValue() != i;
		}
		if (!changed) {
			return;
		}
		final CompositePatch patch = new CompositePatch();
		for (int i = statements.size() - 1; i >= 0; i--) {
			patch.remove(statements.get(i), IStatementPosition.atIndex(i));
		}
		for (final Integer index : order) {
			patch.add(statements.get(index.intValue()), IStatementPosition.AT_END);
		}
		modifiable.applyPatch(patch);
	}
}
