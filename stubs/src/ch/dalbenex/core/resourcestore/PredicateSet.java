/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the statements of a subject by predicate. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.set.IPredicateSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The statements of one subject in one package, grouped by predicate in the order of the first statement of each
 * predicate; within a predicate in the given order. Immutable.
 */
public final class PredicateSet implements IPredicateSet {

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
		for (List<Statement> group : grouped.values()) {
			fStatements.addAll(group);
		}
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
