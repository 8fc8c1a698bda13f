/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: visitor of elementary changes. */
package ch.dalbenex.core.patch;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;

/**
 * Receives elementary changes.
 */
public interface ISimplePatchVisitor {

	/** The node is created in the package. */
	void create(Package pkg, INode node);

	/** The node is disposed from the package. */
	void dispose(Package pkg, INode node);

	/** The statement is added at the position. */
	void add(Statement statement, IStatementPosition position);

	/** The statement is removed; the position is where it was. */
	void remove(Statement statement, IStatementPosition position);

	/** The statement is replaced by a statement with the same id. */
	void modify(Statement oldStatement, Statement newStatement);

	/** Ignores every change; subclasses override what they need. */
	class Stub implements ISimplePatchVisitor {

		@Override
		public void create(Package pkg, INode node) {
			// ignored
		}

		@Override
		public void dispose(Package pkg, INode node) {
			// ignored
		}

		@Override
		public void add(Statement statement, IStatementPosition position) {
			// ignored
		}

		@Override
		public void remove(Statement statement, IStatementPosition position) {
			// ignored
		}

		@Override
		public void modify(Statement oldStatement, Statement newStatement) {
			// ignored
		}
	}
}
