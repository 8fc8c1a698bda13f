package ch.dalbenex.environment.name;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

/**
 * Observes the implementations of one aspect (e.g. {@link CorePackage#Class_NameAspect}) that the classes of the model
 * provide through {@link CorePackage#AspectProvider_aspect}. A class counts as changed when one of its implementations
 * of the aspect is added, removed or replaced, or when a statement inside such an implementation changes. The changes
 * are collected while the session is notified; {@link #update()} reports them through
 * {@link #notifyAspectChanged(INode)}.
 * <p>
 * To be used on the notification thread of the session.
 */
@NotThreadSafe
public abstract class AllAspectImplObserver {

	private final IReadSession fSession;

	private final INode fAspect;

	/**
	 * In the order the changes were seen; a class appears once until update() reports it.
	 */
	private final Set<INode> fChangedClasses = new LinkedHashSet<INode>();

	private final IListenerHandle fPatchListenerHandle;

	/**
	 * @param session the session whose changes are observed
	 * @param aspect the aspect whose implementations are observed
	 */
	public AllAspectImplObserver(IReadSession session, INode aspect) {
		fSession = session;
		fAspect = aspect;
		final ISimplePatchVisitor visitor = new ISimplePatchVisitor.Stub() {

			@Override
			public void add(Statement statement, IStatementPosition position) {
				statementChanged(statement);
			}

			@Override
			public void remove(Statement statement, IStatementPosition position) {
				statementChanged(statement);
			}

			@Override
			public void modify(Statement oldStatement, Statement newStatement) {
				// Both are reported, as the old and the new statement may differ in predicate or
				// subject.
				statementChanged(oldStatement);
				statementChanged(newStatement);
			}

			@Override
			public void create(Package package_, INode node) {
				contentChanged(node);
			}

			@Override
			public void dispose(Package package_, INode node) {
				contentChanged(node);
			}
		};
		fPatchListenerHandle = session.addPatchUpdateListener(new IPatchUpdateListener() {

			@Override
			public void patchUpdate(IPatch patch) {
				patch.iterateAllPatches(visitor);
			}
		});
	}

	/**
	 * Called by {@link #update()} for each class whose implementation of the aspect has changed.
	 */
	protected abstract void notifyAspectChanged(INode class_);

	private void statementChanged(Statement statement) {
		// A statement linking provider to implementation through the aspect: that implementation
		// is added or removed directly.
		if (CorePackage.AspectProvider_aspect.equals(statement.predicate())) {
			implementationChanged(statement.subject(), statement.object());
			return;
		}
		// Any other statement: its subject may lie inside an implementation.
		contentChanged(statement.subject());
	}

	/**
	 * The node or one of its statements has changed: if it belongs to an aspect implementation, the implementation
	 * has changed.
	 */
	private void contentChanged(INode node) {
		// The visited set ends the walk if the owner chain loops back on itself.
		final Set<INode> visited = new HashSet<INode>();
		INode current = node;
		while (visited.add(current)) {
			final INode owner = Select.ownerOrNull(fSession, current);
			if (owner == null) {
				return;
			}
			// The owner links the current node through the aspect, so the current node is an
			// implementation and the owner its provider.
			if (Select.statementOrNull(fSession, owner, CorePackage.AspectProvider_aspect, current) != null) {
				implementationChanged(owner, current);
				return;
			}
			current = owner;
		}
	}

	/**
	 * An implementation provided by the provider has changed. It is recorded if it is (or was, when it no longer
	 * exists) an implementation of the observed aspect provided by a class.
	 */
	private void implementationChanged(INode provider, INode implementation) {
		// A provider or implementation that no longer exists cannot have its type read, so it is
		// recorded anyway.
		if (Select.exists(fSession, provider) && !Select.isTypeOf(fSession, provider, CorePackage.Class)) {
			return;
		}
		if (Select.exists(fSession, implementation) && !Select.isTypeOf(fSession, implementation, fAspect)) {
			return;
		}
		fChangedClasses.add(provider);
	}

	/**
	 * @return whether changes wait to be reported by {@link #update()}
	 */
	public boolean hasPendingChanges() {
		return !fChangedClasses.isEmpty();
	}

	/**
	 * Reports the classes whose implementation of the aspect has changed since the last update.
	 */
	public void update() {
		// Copied and cleared before notifying, so changes recorded by the notified code are kept
		// for the next update and do not disturb this loop.
		final List<INode> changedClasses = new ArrayList<INode>(fChangedClasses);
		fChangedClasses.clear();
		for (final INode class_ : changedClasses) {
			notifyAspectChanged(class_);
		}
	}

	public void dispose() {
		// Stops recording; changes not yet reported are dropped.
		fPatchListenerHandle.remove();
		fChangedClasses.clear();
	}
}
