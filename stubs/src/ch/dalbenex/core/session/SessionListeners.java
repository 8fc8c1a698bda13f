/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the listeners of a session and how pool notifications reach them. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.listener.IAddRemoveListener;
import ch.dalbenex.core.listener.IChangeListener;
import ch.dalbenex.core.listener.IOwnershipListener;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.IStructureListener;
import ch.dalbenex.core.listener.ITransactionListener;
import ch.dalbenex.core.notification.IResourcePoolNotification;
import ch.dalbenex.core.notification.IResourcePoolNotificationVisitor;
import ch.dalbenex.core.notification.NotifyStructureChange;
import ch.dalbenex.core.notification.NotifyTransactionBegin;
import ch.dalbenex.core.notification.NotifyTransactionFailed;
import ch.dalbenex.core.notification.NotifyTransactionSucceeded;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;
import ch.dalbenex.util.collection.immutable.ImmutableUnOrderedSet;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listener lists of a session. {@link #dispatch} turns one pool notification into the listener callbacks: a
 * transaction begin into transactionBegin; a committed transaction into the callbacks of each elementary change in
 * order (resources created/disposed, statement changes to change, predicate, subject and object listeners, OWN
 * statements to ownership listeners), then patchUpdate and transactionEnd; a failed transaction into transactionEnd;
 * a structure change into postDependenciesChanged. Listeners may add and remove listeners while being called.
 */
final class SessionListeners {

	final List<IResourceListener> fResourceListeners = new CopyOnWriteArrayList<IResourceListener>();

	final List<IOwnershipListener> fOwnershipListeners = new CopyOnWriteArrayList<IOwnershipListener>();

	final List<IPatchUpdateListener> fPatchUpdateListeners = new CopyOnWriteArrayList<IPatchUpdateListener>();

	final List<ITransactionListener> fTransactionListeners = new CopyOnWriteArrayList<ITransactionListener>();

	final List<IStructureListener> fStructureListeners = new CopyOnWriteArrayList<IStructureListener>();

	final List<IChangeListener> fChangeListeners = new CopyOnWriteArrayList<IChangeListener>();

	final List<IDisposalListener> fDisposalListeners = new CopyOnWriteArrayList<IDisposalListener>();

	final Map<INode, List<IChangeListener>> fPredicateListeners = new ConcurrentHashMap<INode, List<IChangeListener>>();

	final Map<INode, List<IChangeListener>> fSubjectListeners = new ConcurrentHashMap<INode, List<IChangeListener>>();

	final Map<INode, List<IAddRemoveListener>> fObjectListeners = new ConcurrentHashMap<INode, List<IAddRemoveListener>>();

	static <L> IListenerHandle add(final List<L> listeners, final L listener) {
		listeners.add(listener);
		return new IListenerHandle() {

			@Override
			public void remove() {
				listeners.remove(listener);
			}
		};
	}

	static <L> IListenerHandle add(final Map<INode, List<L>> listeners, final INode key, final L listener) {
		final List<L> list = listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<L>());
		list.add(listener);
		return new IListenerHandle() {

			@Override
			public void remove() {
				list.remove(listener);
			}
		};
	}

	private static <L> List<L> get(Map<INode, List<L>> listeners, INode key) {
		final List<L> list = listeners.get(key);
		return list == null ? List.<L> of() : list;
	}

	void clear() {
		fResourceListeners.clear();
		fOwnershipListeners.clear();
		fPatchUpdateListeners.clear();
		fTransactionListeners.clear();
		fStructureListeners.clear();
		fChangeListeners.clear();
		fDisposalListeners.clear();
		fPredicateListeners.clear();
		fSubjectListeners.clear();
		fObjectListeners.clear();
	}

	void fireBeforeDispose() {
		for (final IDisposalListener listener : fDisposalListeners) {
			listener.beforeDispose();
		}
	}

	void fireTransactionBegin() {
		for (final ITransactionListener listener : fTransactionListeners) {
			listener.transactionBegin();
		}
	}

	void fireTransactionEnd() {
		for (final ITransactionListener listener : fTransactionListeners) {
			listener.transactionEnd();
		}
	}

	void dispatch(IResourcePoolNotification notification) {
		notification.accept(new IResourcePoolNotificationVisitor.Stub() {

			@Override
			public NoResult visit(NotifyStructureChange notifyStructureChange) {
				final IImmutableUnOrderedSet<IResourceScope> added = ImmutableUnOrderedSet.<IResourceScope> buildUnOrderedSet()
						.addAll(notifyStructureChange.getScopesAdded()).createCollection();
				for (final IStructureListener listener : fStructureListeners) {
					listener.postDependenciesChanged(added, notifyStructureChange.getScopesRemoved());
				}
				return NoResult.NO_RESULT;
			}

			@Override
			public NoResult visit(NotifyTransactionBegin notifyTransactionBegin) {
				fireTransactionBegin();
				return NoResult.NO_RESULT;
			}

			@Override
			public NoResult visit(NotifyTransactionFailed notifyTransactionFailed) {
				fireTransactionEnd();
				return NoResult.NO_RESULT;
			}

			@Override
			public NoResult visit(NotifyTransactionSucceeded notifyTransactionSucceeded) {
				notifyTransactionSucceeded.getPatch().iterateAllPatches(new ChangeDispatcher(notifyTransactionSucceeded.getPreModificationPool()));
				for (final IPatchUpdateListener listener : fPatchUpdateListeners) {
					listener.patchUpdate(notifyTransactionSucceeded.getPatch());
				}
				fireTransactionEnd();
				return NoResult.NO_RESULT;
			}
		});
	}

	private final class ChangeDispatcher implements ISimplePatchVisitor {

		private final IImmutableResourcePool fPre;

		ChangeDispatcher(IImmutableResourcePool pre) {
			fPre = pre;
		}

		@Override
		public void create(Package pkg, INode node) {
			for (final IResourceListener listener : fResourceListeners) {
				listener.created(pkg, node);
			}
		}

		@Override
		public void dispose(Package pkg, INode node) {
			for (final IResourceListener listener : fResourceListeners) {
				listener.disposed(pkg, node);
			}
		}

		@Override
		public void add(Statement statement, IStatementPosition position) {
			for (final IChangeListener listener : changeListeners(statement)) {
				listener.added(statement, position, fPre);
			}
			for (final IAddRemoveListener listener : get(fObjectListeners, statement.object())) {
				listener.added(statement);
			}
			if (statement.isOwn()) {
				for (final IOwnershipListener listener : fOwnershipListeners) {
					listener.ownStatementAdded(statement);
				}
			}
		}

		@Override
		public void remove(Statement statement, IStatementPosition position) {
			for (final IChangeListener listener : changeListeners(statement)) {
				listener.removed(statement, position, fPre);
			}
			for (final IAddRemoveListener listener : get(fObjectListeners, statement.object())) {
				listener.removed(statement);
			}
			if (statement.isOwn()) {
				for (final IOwnershipListener listener : fOwnershipListeners) {
					listener.ownStatementRemoved(statement);
				}
			}
		}

		@Override
		public void modify(Statement oldStatement, Statement newStatement) {
			final Set<IChangeListener> listeners = changeListeners(oldStatement);
			listeners.addAll(changeListeners(newStatement));
			for (final IChangeListener listener : listeners) {
				listener.modified(oldStatement, newStatement, fPre);
			}
			if (!oldStatement.object().equals(newStatement.object())) {
				for (final IAddRemoveListener listener : get(fObjectListeners, oldStatement.object())) {
					listener.removed(oldStatement);
				}
				for (final IAddRemoveListener listener : get(fObjectListeners, newStatement.object())) {
					listener.added(newStatement);
				}
			}
			if (oldStatement.isOwn() != newStatement.isOwn() || (oldStatement.isOwn() && !oldStatement.object().equals(newStatement.object()))) {
				if (oldStatement.isOwn()) {
					for (final IOwnershipListener listener : fOwnershipListeners) {
						listener.ownStatementRemoved(oldStatement);
					}
				}
				if (newStatement.isOwn()) {
					for (final IOwnershipListener listener : fOwnershipListeners) {
						listener.ownStatementAdded(newStatement);
					}
				}
			}
		}

		/**
		 * @return the change listeners, then the listeners of the predicate and of the subject (each once)
		 */
		private Set<IChangeListener> changeListeners(Statement statement) {
			final Set<IChangeListener> result = new LinkedHashSet<IChangeListener>(fChangeListeners);
			result.addAll(get(fPredicateListeners, statement.predicate()));
			result.addAll(get(fSubjectListeners, statement.subject()));
			return result;
		}
	}
}
