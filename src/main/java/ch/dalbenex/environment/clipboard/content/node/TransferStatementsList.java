package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Relationship;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.INodeId;
import ch.dalbenex.core.id.NodeIdFactoryProvider;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.set.IStatementSet;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.collection.MultiMapOrdered;
import ch.dalbenex.util.collection.OrderedMap;

import java.io.Serializable;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferStatementsList implements Serializable, Iterable<Statement> {

	private static final long serialVersionUID = 2L;

	private final List<Statement> fStatements;
	private final INode fRoot;
	private final boolean fNeedsCopy;

	/**
	 * Creates a new empty statement list with the given root resource.
	 */
	public TransferStatementsList(INode root, boolean needsCopy) {
		this(root, new ArrayList<>(), needsCopy);
	}

	/**
	 * Private constructor.
	 */
	private TransferStatementsList(INode root, List<Statement> statements, boolean needsCopy) {
		Assert.assertTrue("Root node must be a Resource.", root instanceof Resource);
		fRoot = root;
		fStatements = statements;
		fNeedsCopy = needsCopy;
	}

	/**
	 * Adds a statement to the list.
	 */
	public void add(Statement s) {
		fStatements.add(s);
	}

	/**
	 * Returns the root resource of the statement list.
	 */
	public INode root() {
		return fRoot;
	}

	@Override
	public Iterator<Statement> iterator() {
		return fStatements.iterator();
	}

	public int size() {
		return fStatements.size();
	}

	public boolean needsCopy() {
		return fNeedsCopy;
	}

	/**
	 * Pastes this transfer list into a target package and returns an entry
	 * where the first value is the root of this transfer list and the second
	 * value the root of the newly pasted instance.
	 * 
	 * @param pkg
	 *            - the target package.
	 * @return
	 *         The original root and its pasted counterpart.
	 */
	public SimpleEntry<Resource, Resource> paste(Package pkg, CompositePatch patchList, boolean cut) {
		OrderedMap<Resource, Resource> resources = paste(MultiMapOrdered.singleton(pkg, this), patchList, cut);
		Resource resource = (Resource) root();
		return new SimpleEntry<>(resource, resources.get(resource));
	}

	/**
	 * Pastes a list of packages with all their statements.
	 * 
	 * @param targetPackageStatementMap
	 *            - a map of target packages together with a list of statements
	 *            to paste.
	 * @return
	 *         A map where the keys are the original resource and the values are
	 *         the pasted resource. This map contains all roots of the passed
	 *         statement list.
	 */
	public static OrderedMap<Resource, Resource> paste(MultiMapOrdered<Package, TransferStatementsList> targetPackageStatementMap, CompositePatch patchList, boolean cut) {
		IMap<Resource, Resource> nodeMap = new HashMap<>();
		OrderedMap<Resource, Resource> newRoots = new OrderedMap<>();
		// Pass 1 - paste all required nodes and create map
		for (Package targetPkg : targetPackageStatementMap.keyIterable()) {
			for (TransferStatementsList statementList : targetPackageStatementMap.get(targetPkg)) {
				Resource newRoot = statementList.pasteResources(targetPkg, patchList, cut, nodeMap);
				newRoots.put((Resource) statementList.root(), newRoot);
			}
		}

		// Pass 2 - create statements
		for (Package targetPkg : targetPackageStatementMap.keyIterable()) {
			for (TransferStatementsList statementList : targetPackageStatementMap.get(targetPkg)) {
				statementList.pasteStatements(targetPkg, patchList, cut, nodeMap);
			}
		}

		return newRoots;
	}

	/**
	 * Description is identical to {@link #paste(Package, CompositePatch, boolean)} but creates only the resources (no statements).
	 */
	private Resource pasteResources(Package pkg, CompositePatch patchList, boolean cut, IMap<Resource, Resource> nodeMap) {
		Resource newRoot = (Resource) duplicateNode(root(), /* own */ true, nodeMap, patchList, pkg, cut);
		for (Statement s : fStatements) {
			duplicateNode(s.subject(), /* own */ false, nodeMap, patchList, pkg, cut);
			duplicateNode(s.predicate(), /* own */ false, nodeMap, patchList, pkg, cut);
			duplicateNode(s.object(), s.isOwn(), nodeMap, patchList, pkg, cut);
		}
		return newRoot;
	}

	/**
	 * Description is identical to {@link #paste(Package, CompositePatch, boolean)} but creates only the statements (no resources).
	 */
	private void pasteStatements(Package pkg, CompositePatch patchList, boolean cut, IMap<Resource, Resource> nodeMap) {
		for (Statement s : fStatements) {
			INode subject = getDuplicate(s.subject(), nodeMap);
			INode predicate = getDuplicate(s.predicate(), nodeMap);
			INode object = getDuplicate(s.object(), nodeMap);

			INodeId nodeId = (cut && !needsCopy()) ? s.getId() : NodeIdFactoryProvider.instance().create();
			Relationship relationship = (s.isOwn()) ? Relationship.OWN : Relationship.USE;
			Statement newStatement = new Statement(nodeId, pkg, subject, predicate, object, relationship);

			patchList.add(newStatement, IStatementPosition.AT_END);
		}
	}

	/**
	 * Returns either the original node if it is not a resource or the new resource if the original was a key in newNodeMap
	 */
	private static INode getDuplicate(INode node, IMap<Resource, Resource> newNodeMap) {
		Resource resource = ObjectUtil.castOrNull(node, Resource.class);
		if (resource == null)
			return node; // If the node is not a resource (but a literal)
		return ObjectUtil.nullToDefault(newNodeMap.get(resource), node); // Resources that were not duplicated are kept as they are
	}

	/**
	 * Returns the resource to use in the target for the passed node. Owned
	 * resources are created in the target package, as new resources if a copy
	 * is required.
	 */
	private INode duplicateNode(INode node, boolean own, IMap<Resource, Resource> nodeMap, CompositePatch patchList, Package pkg, boolean cut) {
		Resource resource = ObjectUtil.castOrNull(node, Resource.class);
		if (resource == null)
			return node; // If the node is not a resource (but a literal or a
							// node of the base)

		Resource newResource = nodeMap.get(resource);
		if (newResource != null)
			return newResource; // Cycle - we may already have created the resource

		if ((needsCopy() || !cut) && own) {
			newResource = new Resource(); // Use the new resource
			nodeMap.put(resource, newResource);
		} else {
			newResource = resource; // duplicate resources with the same ID
									// are not allowed
		}

		if (own) {
			patchList.create(pkg, newResource);
		}
		return newResource;
	}

	/**
	 * Returns true if none of the owned resources needs to be duplicated, otherwise false.
	 */
	public boolean containedResourceExists(ISelectable selectable) {
		for (Statement statement : fStatements) {
			if (needsDuplicateNode(selectable, statement.subject(), true))
				return false;

			if (needsDuplicateNode(selectable, statement.predicate(), false))
				return false;

			if (needsDuplicateNode(selectable, statement.object(), statement.isOwn()))
				return false;
		}
		return true;
	}

	/**
	 * Returns true if the node needs to be duplicated.
	 */
	private boolean needsDuplicateNode(ISelectable selectable, INode node, boolean own) {
		Resource resource = ObjectUtil.castOrNull(node, Resource.class);
		if (resource == null)
			return false; // If the node is not a resource (but a literal)

		boolean exists = needsCopy() || Select.exists(selectable, node);
		boolean result = exists && (own);
		if (result)
			return true;

		return false;
	}

	private static void copyStatements(IReadJobExecutor readJobExecutor, Package pkg, INode node, TransferStatementsList list) {
		IStatementSet statements = Select.statements(readJobExecutor, node).forPackage(pkg);
		for (Statement s : statements) {
			if (s.isOwn()) {
				copyStatements(readJobExecutor, s.getPackage(), s.object(), list);
			}
			list.add(s);
		}
	}

	public static TransferStatementsList createTransferList(IReadJobExecutor readJobExecutor, Package pkg, Resource resource, boolean cut) {
		TransferStatementsList transferList = new TransferStatementsList(resource, !cut);
		copyStatements(readJobExecutor, pkg, transferList.root(), transferList);
		return transferList;
	}

	public static TransferStatementsList requiredCopy(TransferStatementsList statementList) {
		return new TransferStatementsList(statementList.fRoot, statementList.fStatements, true);
	}
}
