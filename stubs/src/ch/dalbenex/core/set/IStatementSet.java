/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an ordered set of statements. */
package ch.dalbenex.core.set;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;

/**
 * An ordered, immutable set of statements.
 */
public interface IStatementSet extends Iterable<Statement> {

	boolean isEmpty();

	int size();

	/** @return the statement at the index (0 .. size()-1) */
	Statement get(int index);

	/** @return the statements of this set that belong to the package, in the same order */
	IStatementSet forPackage(Package pkg);
}
