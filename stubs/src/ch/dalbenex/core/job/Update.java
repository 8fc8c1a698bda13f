/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the static write operations on the model. */
package ch.dalbenex.core.job;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Relationship;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.NodeIdFactoryProvider;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.util.NoResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The write operations of the model. Each one builds a patch and applies it to the running transaction.
 */
public final class Update {

	private Update() {
		// static only
	}

	/**
	 * Applies the patch as a nested write job with the given name.
	 */
	public static void applyPatch(IModifiable modifiable, final IPatch patch, String name) {
		modifiable.execute(new WriteJob<NoResult>(name) {

			@Override
			protected NoResult doExecuteOn(IModifiable nested) {
				nested.applyPatch(patch);
				return NoResult.NO_RESULT;
			}
		});
	}

	/**
	 * Makes the object the single value of the subject's predicate in the package: the first statement is modified
	 * (or a new one added), further ones are removed.
	 */
	public static void createOrModifyStatement(IModifiable modifiable, Package pkg, INode subject, INode predicate, INode object) {
		final List<Statement> existing = statements(modifiable, pkg, subject, predicate);
		final CompositePatch patch = new CompositePatch();
		if (existing.isEmpty()) {
			final Relationship relationship = Select.isOwnRelation(modifiable, predicate) ? Relationship.OWN : Relationship.USE;
			patch.add(new Statement(NodeIdFactoryProvider.instance().create(), pkg, subject, predicate, object, relationship), IStatementPosition.AT_END);
		}
		else {
			final Statement first = existing.get(0);
			if (!first.object().equals(object)) {
				patch.modify(first, new Statement(first.getId(), pkg, subject, predicate, object, first.isOwn() ? Relationship.OWN : Relationship.USE));
			}
			for (int i = existing.size() - 1; i > 0; i--) {
				patch.remove(existing.get(i), IStatementPosition.atIndex(i));
			}
		}
		if (!patch.isEmpty()) {
			modifiable.applyPatch(patch);
		}
	}

	public static void removeStatement(IModifiable modifiable, Statement statement) {
		final int index = statements(modifiable, statement.getPackage(), statement.subject(), statement.predicate()).indexOf(statement);
		final CompositePatch patch = new CompositePatch();
		patch.remove(statement, index < 0 ? IStatementPosition.AT_END : IStatementPosition.atIndex(index));
		modifiable.applyPatch(patch);
	}

	/**
	 * Sets the name literal of the node in its main package.
	 */
	public static void setSimpleName(IModifiable modifiable, INode node, String name) {
		final Package pkg = Select.mainPackage(modifiable, node);
		if (pkg == null) {
			throw new IllegalArgumentException("The resource " + node + " exists in no package");
		}
		createOrModifyStatement(modifiable, pkg, node, CorePackage.NamedResource_name, new Literal(name));
	}

	/**
	 * @return the statements of the package with the subject and predicate, in order
	 */
	static List<Statement> statements(IModifiable modifiable, Package pkg, INode subject, INode predicate) {
		final List<Statement> result = new ArrayList<Statement>();
		for (final Statement statement : Select.statements(modifiable, subject)) {
			if (statement.getPackage().equals(pkg) && statement.predicate().equals(predicate)) {
				result.add(statement);
			}
		}
		return result;
	}
}
