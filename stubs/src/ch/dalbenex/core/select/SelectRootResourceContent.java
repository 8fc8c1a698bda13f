/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the content of a root resource file, read from the model. */
package ch.dalbenex.core.select;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.RootResourceContent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The statements of the package whose subject is the root resource or a resource it owns in the package, directly
 * or indirectly: what the file of the root resource holds.
 */
public class SelectRootResourceContent extends ReadJobNonNull<IRootResourceContent> {

	private final Package fPackage;

	private final INode fRootResource;

	public SelectRootResourceContent(PackagedResource rootResource) {
		this(rootResource.getPackage(), rootResource.getResource());
	}

	public SelectRootResourceContent(Package pkg, INode rootResource) {
		fPackage = pkg;
		fRootResource = rootResource;
	}

	@Override
	protected IRootResourceContent doExecuteOn(ISelectable selectable) {
		final List<Statement> statements = new ArrayList<Statement>();
		final Set<INode> visited = new LinkedHashSet<INode>();
		final List<INode> pending = new ArrayList<INode>();
		pending.add(fRootResource);
		while (!pending.isEmpty()) {
			final INode subject = pending.remove(0);
			if (!visited.add(subject)) {
				continue;
			}
			for (final Statement statement : selectable.getStatements(subject).forPackage(fPackage)) {
				statements.add(statement);
				if (statement.isOwn()) {
					pending.add(statement.object());
				}
			}
		}
		return RootResourceContent.create(fPackage, fRootResource, statements);
	}
}
