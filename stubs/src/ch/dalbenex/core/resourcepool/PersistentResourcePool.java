/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an immutable snapshot of the resource pool. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.INodeId;
import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.resourcepool.exceptions.StatementAlreadyExistsException;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.set.IStatementSet;
import ch.dalbenex.core.set.StatementSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;

/**
 * A snapshot of all scopes, their packages (resources and statements, see {@link PackageContent}) and the indexes of
 * the pool. A snapshot never changes. A transaction works on a working copy ({@link #createWorkingCopy()}) that shares
 * the unchanged packages with its origin and copies a package before its first change; {@link #freeze()} makes the
 * working copy the next snapshot.
 * <p>
 * A snapshot is the {@link ISelectable} of read jobs on it. Besides the {@link ISelectable} queries it offers the
 * statements of one package by subject or object ({@link #getPackageContent(Package)}). The working copy is
 * read through {@link ResourcePoolModifiable}.
 */
public final class PersistentResourcePool implements IImmutableResourcePool {

	public static final PersistentResourcePool EMPTY = new PersistentResourcePool();

	private final LinkedHashSet<IResourceScope> fScopes;

	private final LinkedHashMap<Package, PackageContent> fPackages;

	private final LinkedHashMap<Class<?>, IIndex<?>> fIndexes;

	/** package contents copied by this working copy; null once frozen */
	@CheckForNull
	private Map<PackageContent, Boolean> fOwned;

	private PersistentResourcePool() {
		fScopes = new LinkedHashSet<IResourceScope>();
		fPackages = new LinkedHashMap<Package, PackageContent>();
		fIndexes = new LinkedHashMap<Class<?>, IIndex<?>>();
		fOwned = null;
	}

	private PersistentResourcePool(PersistentResourcePool origin) {
		fScopes = new LinkedHashSet<IResourceScope>(origin.fScopes);
		fPackages = new LinkedHashMap<Package, PackageContent>(origin.fPackages);
		fIndexes = new LinkedHashMap<Class<?>, IIndex<?>>(origin.fIndexes);
		fOwned = new IdentityHashMap<PackageContent, Boolean>();
	}

	/** @return a changeable copy of this snapshot for a transaction */
	public PersistentResourcePool createWorkingCopy() {
		return new PersistentResourcePool(this);
	}

	/** Ends the changes: from now on this is an immutable snapshot. */
	public void freeze() {
		fOwned = null;
	}

	public boolean isFrozen() {
		return fOwned == null;
	}

	// queries

	@Override
	public <T> T execute(ReadJobNonNull<T> job) {
		return job.executeOn(this);
	}

	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job) {
		return job.executeOn(this);
	}

	/** @return the collection, copied while this is a working copy (it may change while the caller iterates) */
	private <T> Collection<T> stable(Collection<T> collection) {
		if (isFrozen()) {
			return Collections.unmodifiableCollection(collection);
		}
		return new ArrayList<T>(collection);
	}

	/** @return the scopes in the order they were added */
	@Override
	public Collection<IResourceScope> getScopes() {
		return stable(fScopes);
	}

	@Override
	public Collection<IResourceScope> getAllScopes() {
		return getScopes();
	}

	@Override
	public boolean contains(IResourceScope scope) {
		return fScopes.contains(scope);
	}

	/** @return the packages of the scope having resources or statements */
	@Override
	public List<Package> getPackages(IResourceScope scope) {
		List<Package> result = new ArrayList<Package>();
		for (Package pkg : fPackages.keySet()) {
			if (pkg.getScope().equals(scope)) {
				result.add(pkg);
			}
		}
		return result;
	}

	/** @return the content of the package, null if it has no resources or statements */
	@CheckForNull
	public PackageContent getPackageContent(Package pkg) {
		return fPackages.get(pkg);
	}

	/** @return the nodes created in the package, in creation order */
	@Override
	public Collection<INode> getResources(Package pkg) {
		PackageContent content = fPackages.get(pkg);
		if (content == null) {
			return Collections.emptyList();
		}
		return stable(content.getResources());
	}

	/** @return true if the node was created in the package */
	@Override
	public boolean exists(Package pkg, INode node) {
		PackageContent content = fPackages.get(pkg);
		return content != null && content.containsResource(node);
	}

	/** @return the packages in which the node was created, in package order */
	@Override
	public Set<Package> getPackagesOfNode(INode node) {
		Set<Package> result = new LinkedHashSet<Package>();
		for (PackageContent content : fPackages.values()) {
			if (content.containsResource(node)) {
				result.add(content.getPackage());
			}
		}
		return result;
	}

	@Override
	@CheckForNull
	public Statement getStatement(Package pkg, INodeId id) {
		PackageContent content = fPackages.get(pkg);
		return content == null ? null : content.getStatement(id);
	}

	@Override
	public IStatementSet getStatements(INode subject) {
		return new StatementSet(getStatementsBySubject(subject));
	}

	@Override
	public IStatementSet getStatementsToObject(INode object) {
		return new StatementSet(getStatementsByObject(object));
	}

	/** @return the statements of all packages with this subject, package by package */
	public List<Statement> getStatementsBySubject(INode subject) {
		List<Statement> result = new ArrayList<Statement>();
		for (PackageContent content : fPackages.values()) {
			result.addAll(content.getStatementsBySubject(subject));
		}
		return result;
	}

	/** @return the statements of all packages with this object, package by package */
	public List<Statement> getStatementsByObject(INode object) {
		List<Statement> result = new ArrayList<Statement>();
		for (PackageContent content : fPackages.values()) {
			result.addAll(content.getStatementsByObject(object));
		}
		return result;
	}

	/**
	 * @return the index registered under its index interface ({@link IIndex#getIndexInterface()}), null if none
	 */
	@Override
	@CheckForNull
	public <I extends IIndex<?>> I getIndex(Class<I> indexInterface) {
		return indexInterface.cast(fIndexes.get(indexInterface));
	}

	// changes of a working copy

	private void checkWorkingCopy() {
		if (fOwned == null) {
			throw new IllegalStateException("A snapshot of the resource pool cannot be changed");
		}
	}

	private PackageContent getForChange(Package pkg) {
		checkWorkingCopy();
		if (!fScopes.contains(pkg.getScope())) {
			throw new UnknownScopeException(pkg.getScope());
		}
		PackageContent content = fPackages.get(pkg);
		if (content == null) {
			content = new PackageContent(pkg);
			fPackages.put(pkg, content);
			fOwned.put(content, Boolean.TRUE);
		} else if (!fOwned.containsKey(content)) {
			content = new PackageContent(content);
			fPackages.put(pkg, content);
			fOwned.put(content, Boolean.TRUE);
		}
		return content;
	}

	private void dropIfEmpty(PackageContent content) {
		if (content.isEmpty()) {
			fPackages.remove(content.getPackage());
		}
	}

	void addScope(IResourceScope scope) {
		checkWorkingCopy();
		fScopes.add(scope);
	}

	/** Removes the scope with all its packages. */
	void removeScope(IResourceScope scope) {
		checkWorkingCopy();
		fScopes.remove(scope);
		for (Package pkg : getPackages(scope)) {
			fPackages.remove(pkg);
		}
	}

	void putIndex(IIndex<?> index) {
		checkWorkingCopy();
		fIndexes.put(index.getIndexInterface(), index);
	}

	/** Gives the indexes each change of the patch ({@link IIndex#update}); they answer with their next state. */
	void updateIndexes(IPatch patch) {
		checkWorkingCopy();
		if (fIndexes.isEmpty() || patch.isEmpty()) {
			return;
		}
		for (Map.Entry<Class<?>, IIndex<?>> entry : fIndexes.entrySet()) {
			IIndex<?> index = entry.getValue();
			Iterator<? extends ISimplePatch> changes = patch.getSimplePatchIterator();
			while (changes.hasNext()) {
				index = index.update(this, changes.next());
			}
			entry.setValue(index);
		}
	}

	/** @return true if the resource was not created in the package before */
	boolean createResource(Package pkg, INode node) {
		return getForChange(pkg).addResource(node);
	}

	/** @return true if the resource was created in the package */
	boolean disposeResource(Package pkg, INode node) {
		if (!exists(pkg, node)) {
			return false;
		}
		PackageContent content = getForChange(pkg);
		boolean removed = content.removeResource(node);
		dropIfEmpty(content);
		return removed;
	}

	void addStatement(Statement statement, int index) {
		PackageContent content = getForChange(statement.getPackage());
		if (content.getStatement(statement.getId()) != null) {
			throw new StatementAlreadyExistsException(statement);
		}
		content.addStatement(statement, index);
	}

	void removeStatement(Statement statement) {
		if (getStatement(statement.getPackage(), statement.getId()) == null) {
			throw new ResourcePoolException("Statement " + statement.getId() + " does not exist: " + statement);
		}
		PackageContent content = getForChange(statement.getPackage());
		content.removeStatement(statement);
		dropIfEmpty(content);
	}

	void modifyStatement(Statement old, Statement modified) {
		if (getStatement(old.getPackage(), old.getId()) == null) {
			throw new ResourcePoolException("Statement " + old.getId() + " does not exist: " + old);
		}
		if (!old.getPackage().equals(modified.getPackage())) {
			removeStatement(old);
			addStatement(modified, -1);
			return;
		}
		getForChange(old.getPackage()).modifyStatement(old, modified);
	}

	@Override
	public String toString() {
		return "PersistentResourcePool" + (isFrozen() ? "" : " (working copy)") + ": " + fScopes.size() + " scopes, "
				+ fPackages.size() + " packages";
	}
}
