/*
 * Tracks the set of nodes (types) that resources of one package point to through a predicate, by
 * default Resource_typeOf, and reports types appearing or vanishing through notifyAdded and
 * notifyRemoved. The set is built lazily by getTypes, which the constructor and every listener
 * call. Additions are checked against the single statement or resource involved. Removals rescan
 * the whole package, because a type stays as long as any resource still references it. dispose
 * removes both listeners once.
 */
package ch.dalbenex.environment.contentprovider.observer;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IChangeListener;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.core.set.INodeList;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.ui.services.IDisposable;

/** Observer for all types present in a package. */
public abstract class AbstractTypesInPackageObserver implements IDisposable {
	public static final INode	NO_TYPE		= new Literal("[type problems]");

	public static final boolean	SHOW_TYPELESS	= false;

	private final IReadSession							fSession;
	private final ch.dalbenex.core.Package	fPackage;
	private final INode									fPredicate;

	private boolean										fIsDisposed	= false;
	/** lazy initialised */
	@CheckForNull
	private Set<INode>									fTypesInPackage;
	private IListenerHandle								fPredicateListener;
	private IListenerHandle								fResourceListener;

	public AbstractTypesInPackageObserver(final IReadSession session, final ch.dalbenex.core.Package pkg) {
		this(session, pkg, CorePackage.Resource_typeOf);
	}

	public AbstractTypesInPackageObserver(final IReadSession session, final ch.dalbenex.core.Package pkg,
			final INode predicate) {
		fPredicate = predicate;
		fSession = session;
		fPackage = pkg;
		addResourceListener();
		addPredicateListener();
		// The listeners are registered first and also call getTypes, so whichever runs first
		// builds the set; this call makes sure it exists after construction.
		getTypes();
	}

	public final Set<INode> getTypes() {
		if (fTypesInPackage == null)
			return fTypesInPackage = new HashSet<>(getTypesFromSession());
		return fTypesInPackage;
	}

	private Set<INode> getTypesFromSession() {
		final Set<INode> result = new HashSet<>();
		// Gathers the predicate's objects for every resource in the package; the set merges
		// duplicates, so two resources both typed T yield one T.
		for (final PackagedResource subject : Select.allResourcesInPackage2(fSession, fPackage))
			CollectionUtil.addElements(result, Select.objectsForRelation(fSession, fPredicate, subject.getResource()));
		return Collections.unmodifiableSet(result);
	}

	private Set<INode> getTypesFromSession(final INode subject) {
		final HashSet<INode> types = new HashSet<>();
		addTypesFromSession(types, subject);
		return types;
	}

	private void addTypesFromSession(final HashSet<INode> types, final INode subject) {
		// Collects the predicate's objects for a single subject, used when one resource is
		// created.
		final INodeList typesOfSubject = Select.objectsForRelation(fSession, fPredicate, subject);
		CollectionUtil.addElements(types, typesOfSubject.iterator());
	}

	private void addPredicateListener() {
		fPredicateListener = fSession.addPredicateListener(fPredicate, new IChangeListener() {
			@Override
			public void added(final Statement statement, @CheckForNull final IStatementPosition position,
					final IReadJobExecutor preExecutor) {
				// Only statements that belong to this package and whose subject exists in it
				// count.
				if (statement.getPackage().equals(fPackage) == false)
					return;
				if (Select.exists(fSession, fPackage, statement.subject()) == false)
					return;
				final INode type = statement.object();
				addType(type);
			}

			@Override
			public void modified(final Statement oldStatement, final Statement newStatement,
					final IReadJobExecutor preExecutor) {
				// The package check covers only the old statement; the new one is checked again
				// inside added.
				if (oldStatement.getPackage().equals(fPackage) == false)
					return;
				// No statement position is available for a modification, so null is passed; added
				// accepts a null position.
				removed(oldStatement, null, preExecutor);
				added(newStatement, null, preExecutor);
			}

			@Override
			public void removed(final Statement statement, final IStatementPosition position,
					final IReadJobExecutor preExecutor) {
				if (statement.getPackage().equals(fPackage) == false)
					return;
				final INode type = statement.object();
				// A type that is not tracked has nothing to remove, and the full rescan below is
				// skipped.
				if (getTypes().contains(type) == false)
					return;
				// Rescans the whole package: the type is dropped only if no remaining resource
				// still has it.
				final Set<INode> types = getTypesFromSession();
				if (types.contains(type))
					return;
				removeType(type);
			}
		});
	}

	protected abstract void notifyAdded(INode resource);

	protected abstract void notifyRemoved(INode resource);

	private void addResourceListener() {
		fResourceListener = fSession.addResourceListener(new IResourceListener.Stub() {
			@Override
			public void created(final ch.dalbenex.core.Package pkg, final INode resource) {
				if (fPackage.equals(pkg) == false)
					return;
				// Only types new to the set are reported, because addType notifies only when the
				// add succeeds.
				for (final INode type : getTypesFromSession(resource))
					addType(type);
			}

			@Override
			public void disposed(final ch.dalbenex.core.Package pkg, final INode resource) {
				if (fPackage.equals(pkg) == false)
					return;
				// Compares the tracked set against a fresh scan and removes every type that no
				// longer appears, using the iterator so the set can change during the loop.
				final Set<INode> currentTypes = getTypesFromSession();
				final Iterator<INode> itKnownTypes = getTypes().iterator();
				while (itKnownTypes.hasNext()) {
					final INode type = itKnownTypes.next();
					if (currentTypes.contains(type))
						continue;
					itKnownTypes.remove();
					notifyRemoved(type);
				}
			}
		});
	}

	protected ch.dalbenex.core.Package getPackage() {
		return fPackage;
	}

	@Override
	public void dispose() {
		// Fails on a second call, so the listener handles are never removed twice.
		Assert.assertFalse("Double dispose", fIsDisposed);
		fIsDisposed = true;
		fResourceListener.remove();
		fPredicateListener.remove();
	}

	private void addType(final INode type) {
		// The HashSet add result prevents repeated notifications for a type that is already
		// tracked.
		if (getTypes().add(type))
			notifyAdded(type);
	}

	private void removeType(final INode type) {
		if (getTypes().remove(type))
			notifyRemoved(type);
	}

}
