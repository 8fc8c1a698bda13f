/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the statements of a subject by predicate. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.set.IPredicateSet;
import ch.dalbenex.core.set.IStatementSet;
import ch.dalbenex.core.set.StatementSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The statements of one subject in one package, grouped by predicate in the order of the first statement of each
 * predicate; within a predicate in the given order. Immutable.
 */
public final class PredicateSet implements IPredicateSet {

	private final LinkedHashMap<INode, IStatementSet> fByPredicate = new LinkedHashMap<INode, IStatementSet>();

	private final List<Statement> fStatements = new ArrayList<Statement>();

	/** @param statements the statements of one subject, in order */
	public PredicateSet(Iterable<Statement> statements) {
		LinkedHashMap<INode, List<Statement>> grouped = new LinkedHashMap<INode, List<Statement>>();
		for (Statement statement : statements) {
			List<Statement> list = grouped.get(statement.predicate());
			if (list == null) {
				list = new ArrayList<Statement>();
				grouped.put(statement.predicate(), list);
			}
			list.add(statement);
		}
		for (Map.Entry<INode, List<Statement>> entry : grouped.entrySet()) {
			fByPredicate.put(entry.getKey(), new StatementSet(entry.getValue()));
			fStatements.addAll(entry.getValue());
		}
	}

	@Override
	public Iterable<INode> getPredicates() {
		return Collections.unmodifiableSet(fByPredicate.keySet());
	}

	@Override
	public IStatementSet getStatements(INode predicate) {
		IStatementSet statements = fByPredicate.get(predicate);
		return statements == null ? StatementSet.EMPTY : statements;
	}

	@Override
	public Iterator<Statement> iterator() {
		return Collections.unmodifiableList(fStatements).iterator();
	}

	@Override
	public String toString() {
		return fStatements.toString();
	}
}
