/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the read view given to read jobs. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.INodeId;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.set.IStatementSet;

import javax.annotation.CheckForNull;

/**
 * A read view of one consistent state of the model (a snapshot, or the running transaction for an
 * {@link ch.dalbenex.core.update.IModifiable}). Nested read jobs run on the same state. The query methods are the
 * primitives the static queries of {@link ch.dalbenex.core.job.Select} build on.
 * <p>
 * Model: a scope has packages; a node exists in a package when it was created there; statements belong to a package and
 * are kept in order per (package, subject, predicate).
 */
public interface ISelectable extends IReadJobExecutor {

	/** @return the scopes of the model */
	Iterable<IResourceScope> getScopes();

	/** @return the packages of the scope that hold resources; empty for an unknown scope */
	Iterable<Package> getPackages(IResourceScope scope);

	/** @return the nodes created in the package */
	Iterable<INode> getResources(Package pkg);

	/** @return the packages in which the node is created; empty if it exists nowhere */
	Iterable<Package> getPackagesOfNode(INode node);

	/** @return true if the node is created in the package */
	boolean exists(Package pkg, INode node);

	/** @return the statements with the subject, over all packages, in order per package and predicate */
	IStatementSet getStatements(INode subject);

	/** @return the statements with the object, over all packages */
	IStatementSet getStatementsToObject(INode object);

	/** @return the statement of the package with the id, or null */
	@CheckForNull
	Statement getStatement(Package pkg, INodeId id);
}
