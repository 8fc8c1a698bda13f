/*
 * Keeps a set of the nodes that a predicate (by default Resource_typeOf) links to one type's
 * resource and that exist in that type's package, and reports each change to subclasses through
 * notifyAdded and notifyRemoved. The constructor builds the set from the session first and then
 * registers two listeners. The predicate listener reacts to statements being added, modified or
 * removed. The resource listener reacts to resources being created or disposed in the type's
 * package. dispose removes both listeners and may be called only once.
 */
package ch.dalbenex.environment.contentprovider.observer;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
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
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.ui.services.IDisposable;

/**
 * Observer for all instances of a given type.
 */
public abstract class AbstractInstancesForTypeObserver implements IDisposable {

	private final IReadSession			fSession;
	private final PackagedResource		fType;
	private final INode					fPredicate;

	private boolean						fIsDisposed	= false;
	private final Set<INode>			fInstances;
	private IListenerHandle				fPredicateListener;
	private IListenerHandle				fResourceListener;

	public AbstractInstancesForTypeObserver(final IReadSession session, final PackagedResource type) {
		this(session, type, CorePackage.Resource_typeOf);
	}

	public AbstractInstancesForTypeObserver(final IReadSession session, final PackagedResource type,
			final INode predicate) {
		fSession = session;
		fType = type;
		fPredicate = predicate;
		// The set is assigned before either listener is registered, so a listener callback always
		// finds a non-null set to update.
		fInstances = getInstancesFromSession();
		addResourceListener();
		addPredicateListener();
	}

	/**
	 * Hands out the live set, not a snapshot, so later additions and removals made by the
	 * listeners show through it.
	 */
	public final Iterable<INode> getInstances() {
		return fInstances;
	}

	/** Instances of the type that exist in the type's own package. */
	private Set<INode> getInstancesFromSession() {
		final ch.dalbenex.core.Package pkg = fType.getPackage();
		final Set<INode> instances = new HashSet<INode>();
		// Every subject of a statement "subject predicate type" is a candidate, whatever package
		// the statement is in.
		final INodeList subjects = Select.subjectsForRelation(fSession, fPredicate, fType.getResource());
		for (final INode subject : subjects) {
			// Candidates that do not exist in the type's own package are skipped, so the set only
			// holds resources of that package.
			if (Select.exists(fSession, pkg, subject) == false)
				continue;
			instances.add(subject);
		}
		return instances;
	}

	private void addPredicateListener() {
		fPredicateListener = fSession.addPredicateListener(fPredicate, new IChangeListener() {
			@Override
			public void added(final Statement statement, final IStatementPosition position,
					final IReadJobExecutor preExecutor) {
				added(statement);
			}

			@Override
			public void modified(final Statement oldStatement, final Statement newStatement,
					final IReadJobExecutor preExecutor) {
				// A modification is handled as a removal of the old statement followed by an
				// addition of the new one, so a statement whose object changed to or from this
				// type moves the instance out of or into the set.
				removed(oldStatement);
				added(newStatement);
			}

			@Override
			public void removed(final Statement statement, final IStatementPosition position,
					final IReadJobExecutor preExecutor) {
				removed(statement);
			}

			private void added(final Statement statement) {
				final INode type = statement.object();
				// Statements whose object is some other type are ignored.
				if (type.equals(fType.getResource()) == false)
					return;
				final INode instance = statement.subject();
				// Applies the same package-existence filter as the initial query; the set's add
				// result then suppresses a second notification for an instance already present.
				if (Select.exists(fSession, fType.getPackage(), instance) == false)
					return;
				/* react */
				if (fInstances.add(instance) == false)
					return;
				/* Notify */
				notifyAdded(instance);
			}

			private void removed(final Statement statement) {
				final INode type = statement.object();
				if (type.equals(fType.getResource()) == false)
					return;
				final INode instance = statement.subject();
				// Only instances already known can be removed, which skips the statement lookup
				// for everything else.
				if (fInstances.contains(instance) == false)
					return;
				// If another statement still links the instance to the type by the same predicate,
				// the instance keeps its place. For example, when one of two identical typing
				// statements is removed, nothing is reported.
				final Statement stmtOrNull = Select.statementOrNull(fSession, instance, fPredicate, type);
				if (stmtOrNull != null)
					return;
				/* react */
				fInstances.remove(instance);
				/* Notify */
				notifyRemoved(instance);
			}
		});
	}

	/**
	 * Called after the instance has been put into the set.
	 */
	protected abstract void notifyAdded(INode resource);

	/**
	 * Called after the instance has been taken out of the set.
	 */
	protected abstract void notifyRemoved(INode resource);

	private void addResourceListener() {
		fResourceListener = fSession.addResourceListener(new IResourceListener.Stub() {
			@Override
			public void created(final ch.dalbenex.core.Package pkg, final INode resource) {
				// Resources created in other packages are ignored.
				if (fType.getPackage().equals(pkg) == false)
					return;
				if (fInstances.contains(resource))
					return;
				/* Only add resources as instance where an object statement exists. */
				final Statement statementOrNull = Select.statementOrNull(fSession, resource, fPredicate,
						fType.getResource());
				// A resource created before its typing statement is skipped here; the predicate
				// listener's added callback picks it up once that statement appears.
				if (statementOrNull == null)
					return;
				/* React */
				fInstances.add(resource);
				/* Notify */
				notifyAdded(resource);
			}

			@Override
			public void disposed(final ch.dalbenex.core.Package pkg, final INode resource) {
				// A disposed resource leaves the set without any statement lookup; the removal
				// result keeps resources that were never instances from being reported.
				if (fType.getPackage().equals(pkg) == false)
					return;
				/* React */
				if (fInstances.remove(resource) == false)
					return;
				/* Notify */
				notifyRemoved(resource);
			}
		});
	}

	protected PackagedResource getType() {
		return fType;
	}

	@Override
	public void dispose() {
		// Fails on a second call, so the listener handles are never removed twice.
		Assert.assertFalse("Double dispose", fIsDisposed);
		fIsDisposed = true;
		fPredicateListener.remove();
		fResourceListener.remove();
	}

}
