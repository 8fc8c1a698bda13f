/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the content of one package in a pool snapshot. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.INodeId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * The resources and statements of one package, with the statements indexed by subject and object (each
 * list in statement order). Only the {@link PersistentResourcePool} working copy that created an instance changes it;
 * after the snapshot is frozen it is read only and shared between snapshots.
 */
public final class PackageContent {

	private final Package fPackage;

	private final LinkedHashSet<INode> fResources;

	private final LinkedHashMap<INodeId, Statement> fStatements;

	private final HashMap<INode, List<Statement>> fBySubject;

	private final HashMap<INode, List<Statement>> fByObject;

	PackageContent(Package pkg) {
		fPackage = pkg;
		fResources = new LinkedHashSet<INode>();
		fStatements = new LinkedHashMap<INodeId, Statement>();
		fBySubject = new HashMap<INode, List<Statement>>();
		fByObject = new HashMap<INode, List<Statement>>();
	}

	/** A copy for a working copy: the same content, own collections. */
	PackageContent(PackageContent other) {
		fPackage = other.fPackage;
		fResources = new LinkedHashSet<INode>(other.fResources);
		fStatements = new LinkedHashMap<INodeId, Statement>(other.fStatements);
		fBySubject = copyIndex(other.fBySubject);
		fByObject = copyIndex(other.fByObject);
	}

	private static HashMap<INode, List<Statement>> copyIndex(Map<INode, List<Statement>> index) {
		HashMap<INode, List<Statement>> copy = new HashMap<INode, List<Statement>>(index.size() * 4 / 3 + 1);
		for (Map.Entry<INode, List<Statement>> entry : index.entrySet()) {
			copy.put(entry.getKey(), new ArrayList<Statement>(entry.getValue()));
		}
		return copy;
	}

	public Package getPackage() {
		return fPackage;
	}

	/** @return the resources created in this package, in creation order */
	public Set<INode> getResources() {
		return Collections.unmodifiableSet(fResources);
	}

	public boolean containsResource(INode node) {
		return fResources.contains(node);
	}

	@CheckForNull
	public Statement getStatement(INodeId id) {
		return fStatements.get(id);
	}

	/** @return the statements with this subject, in statement order */
	public List<Statement> getStatementsBySubject(INode subject) {
		return get(fBySubject, subject);
	}

	/** @return the statements with this object, in statement order */
	public List<Statement> getStatementsByObject(INode object) {
		return get(fByObject, object);
	}

	/** @return the index of the statement among the statements with its subject and predicate, -1 if absent */
	public int getPosition(Statement statement) {
		int index = 0;
		for (Statement other : getStatementsBySubject(statement.subject())) {
			if (other.equals(statement)) {
				return index;
			}
			if (other.predicate().equals(statement.predicate())) {
				index++;
			}
		}
		return -1;
	}

	public boolean isEmpty() {
		return fResources.isEmpty() && fStatements.isEmpty();
	}

	private static List<Statement> get(Map<INode, List<Statement>> index, INode key) {
		List<Statement> list = index.get(key);
		if (list == null) {
			return Collections.emptyList();
		}
		return Collections.unmodifiableList(list);
	}

	// changes, only through the working copy of PersistentResourcePool

	boolean addResource(INode node) {
		return fResources.add(node);
	}

	boolean removeResource(INode node) {
		return fResources.remove(node);
	}

	/**
	 * @param index
	 *           the position among the statements with the same subject and predicate, -1 (or too large) for the end
	 */
	void addStatement(Statement statement, int index) {
		fStatements.put(statement.getId(), statement);
		insertBySubject(statement, index);
		add(fByObject, statement.object(), statement);
	}

	void removeStatement(Statement statement) {
		Statement old = fStatements.remove(statement.getId());
		if (old == null) {
			return;
		}
		remove(fBySubject, old.subject(), old);
		remove(fByObject, old.object(), old);
	}

	/** Replaces old by modified (same id) at the same places of the indexes where the keys stay the same. */
	void modifyStatement(Statement old, Statement modified) {
		Statement present = fStatements.get(old.getId());
		if (present == null) {
			return;
		}
		if (!present.getId().equals(modified.getId())) {
			removeStatement(present);
			addStatement(modified, -1);
			return;
		}
		fStatements.put(modified.getId(), modified);
		replace(fBySubject, present.subject(), modified.subject(), present, modified);
		replace(fByObject, present.object(), modified.object(), present, modified);
	}

	private void insertBySubject(Statement statement, int index) {
		List<Statement> list = fBySubject.get(statement.subject());
		if (list == null) {
			list = new ArrayList<Statement>(2);
			fBySubject.put(statement.subject(), list);
		}
		if (index >= 0) {
			int count = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).predicate().equals(statement.predicate())) {
					if (count == index) {
						list.add(i, statement);
						return;
					}
					count++;
				}
			}
		}
		list.add(statement);
	}

	private static void add(Map<INode, List<Statement>> index, INode key, Statement statement) {
		List<Statement> list = index.get(key);
		if (list == null) {
			list = new ArrayList<Statement>(2);
			index.put(key, list);
		}
		list.add(statement);
	}

	private static void remove(Map<INode, List<Statement>> index, INode key, Statement statement) {
		List<Statement> list = index.get(key);
		if (list == null) {
			return;
		}
		removeById(list, statement);
		if (list.isEmpty()) {
			index.remove(key);
		}
	}

	private static void replace(Map<INode, List<Statement>> index, INode oldKey, INode newKey, Statement old,
			Statement modified) {
		if (oldKey.equals(newKey)) {
			List<Statement> list = index.get(oldKey);
			int position = list == null ? -1 : list.indexOf(old);
			if (position >= 0) {
				list.set(position, modified);
				return;
			}
		}
		remove(index, oldKey, old);
		add(index, newKey, modified);
	}

	private static void removeById(List<Statement> list, Statement statement) {
		int position = list.indexOf(statement);
		if (position >= 0) {
			list.remove(position);
		}
	}
}
