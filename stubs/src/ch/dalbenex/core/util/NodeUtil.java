/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: node helpers. */
package ch.dalbenex.core.util;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.set.IStatementSet;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.collection.OrderedSet;

public final class NodeUtil {

	private NodeUtil() {
		// static only
	}

	/** @return the subjects of the statements, each with the statement's package, in order */
	public static IOrderedSet<PackagedResource> extractPackagedSubjectSet(IStatementSet statements) {
		OrderedSet<PackagedResource> result = new OrderedSet<PackagedResource>();
		for (Statement statement : statements) {
			result.add(new PackagedResource(statement.getPackage(), statement.subject()));
		}
		return result;
	}
}
