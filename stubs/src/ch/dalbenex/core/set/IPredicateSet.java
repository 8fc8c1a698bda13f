/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a subject's statements by predicate. */
package ch.dalbenex.core.set;

import ch.dalbenex.core.Statement;

/**
 * The statements of one subject in one package, grouped by predicate (the statement map of a root-resource file maps
 * each subject to one). Iterating gives all statements, predicate group after predicate group, each group in its
 * order.
 */
public interface IPredicateSet extends Iterable<Statement> {
	// the plug-in iterates it only
}
