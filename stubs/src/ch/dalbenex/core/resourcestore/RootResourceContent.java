/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the content of one root-resource file. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.set.IPredicateSet;
import ch.dalbenex.util.collection.OrderedMap;
import ch.dalbenex.util.collection.IMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A root resource of a package with the statements of its own-closure: subject to its statements.
 */
public class RootResourceContent implements IRootResourceContent {

	/** @return the content of the root with the statements (of the package), grouped by subject */
	public static RootResourceContent create(Package pkg, INode root, Iterable<Statement> statements) {
		LinkedHashMap<INode, List<Statement>> bySubject = new LinkedHashMap<INode, List<Statement>>();
		for (Statement statement : statements) {
			List<Statement> list = bySubject.get(statement.subject());
			if (list == null) {
				list = new ArrayList<Statement>();
				bySubject.put(statement.subject(), list);
			}
			list.add(statement);
		}
		IMap<INode, PredicateSet> statementMap = new OrderedMap<INode, PredicateSet>();
		for (Map.Entry<INode, List<Statement>> entry : bySubject.entrySet()) {
			statementMap.put(entry.getKey(), new PredicateSet(entry.getValue()));
		}
		return new RootResourceContent(pkg, root, statementMap);
	}

	private final Package fPackage;

	private final INode fRootResource;

	private final IMap<INode, ? extends IPredicateSet> fStatementMap;

	public RootResourceContent(Package pkg, INode rootResource, IMap<INode, ? extends IPredicateSet> statementMap) {
		fPackage = pkg;
		fRootResource = rootResource;
		fStatementMap = statementMap;
	}

	@Override
	public Package getPackage() {
		return fPackage;
	}

	@Override
	public INode getRootResource() {
		return fRootResource;
	}

	@Override
	public IMap<INode, ? extends IPredicateSet> getStatementMap() {
		return fStatementMap;
	}

	/** @return the statements of all subjects */
	public List<Statement> getStatements() {
		List<Statement> result = new ArrayList<Statement>();
		for (IPredicateSet predicateSet : fStatementMap.values()) {
			for (Statement statement : predicateSet) {
				result.add(statement);
			}
		}
		return result;
	}

	/**
	 * @return the patch that creates the content: the root resource and every owned resource (object of an OWN
	 *         statement) in the package, then every statement at the end of its subject and predicate
	 */
	@Override
	public IPatch createPatch() {
		CompositePatch patch = new CompositePatch();
		patch.create(fPackage, fRootResource);
		List<Statement> statements = getStatements();
		for (Statement statement : statements) {
			if (statement.isOwn()) {
				patch.create(fPackage, statement.object());
			}
		}
		for (Statement statement : statements) {
			patch.add(statement, IStatementPosition.AT_END);
		}
		return patch;
	}

	@Override
	public String toString() {
		return "RootResourceContent " + fRootResource + " in " + fPackage + ": " + fStatementMap.size() + " subjects";
	}
}
