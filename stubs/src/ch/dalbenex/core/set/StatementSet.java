/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an immutable ordered set of statements. */
package ch.dalbenex.core.set;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An immutable ordered set of statements (a statement given twice is kept once, at its first position).
 */
public final class StatementSet implements IStatementSet {

	private final List<Statement> fStatements;

	public StatementSet(Iterable<? extends Statement> statements) {
		LinkedHashSet<Statement> set = new LinkedHashSet<Statement>();
		for (Statement statement : statements) {
			set.add(statement);
		}
		fStatements = Collections.unmodifiableList(new ArrayList<Statement>(set));
	}

	@Override
	public boolean isEmpty() {
		return fStatements.isEmpty();
	}

	@Override
	public int size() {
		return fStatements.size();
	}

	@Override
	public Statement get(int index) {
		return fStatements.get(index);
	}

	@Override
	public IStatementSet forPackage(Package pkg) {
		List<Statement> result = new ArrayList<Statement>();
		for (Statement statement : fStatements) {
			if (statement.getPackage().equals(pkg)) {
				result.add(statement);
			}
		}
		return result.size() == fStatements.size() ? this : new StatementSet(result);
	}

	@Override
	public Iterator<Statement> iterator() {
		return fStatements.iterator();
	}

	@Override
	public int hashCode() {
		return fStatements.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StatementSet)) {
			return false;
		}
		return fStatements.equals(((StatementSet) obj).fStatements);
	}

	@Override
	public String toString() {
		return fStatements.toString();
	}
}
