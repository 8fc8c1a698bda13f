/*
 * Watches a session for changes and tells an IResourceImageListener which nodes need new images.
 * Each statement in a patch is checked against icon, type and root-class predicates. Nodes that
 * are hit are collected in a queue during a transaction and reported one by one when the
 * transaction ends. A dependency change, or a patch longer than the threshold, instead triggers a
 * single notice that all images changed. create registers all three listeners and returns one
 * handle that combines them.
 */
package ch.dalbenex.environment.image;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IPatchUpdateListener;
import ch.dalbenex.core.listener.IStructureListener;
import ch.dalbenex.core.listener.ITransactionListener;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.ISimplePatch;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;
import ch.dalbenex.util.collection.immutable.PerfectHashSet;
import ch.dalbenex.util.listener.CompoundListenerHandle;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ResourceImageObserver {

	private static final PerfectHashSet<INode> ROOT_CLASS_PREDICATES = PerfectHashSet.create(CorePackage.Class_extends,
			CorePackage.Cardinality_minCardinality, CorePackage.Relation_extends,
			CorePackage.OwnRelation_extends,
			CorePackage.UseRelation_extends);

	private static final PerfectHashSet<INode> RELATIONS = PerfectHashSet.create(CorePackage.OwnRelation,
			CorePackage.UseRelation, CorePackage.SelectorRelation);

	protected static final int MAX_STATEMENT_CHANGES_BEFORE_OPTIMIZE = 100;

	private final IGuiReadSession fSession;
	private final IResourceImageListener fListener;
	/**
	 * The patch listener adds to this queue and the transaction listener drains it. Because it is
	 * a set, a node marked twice is reported only once.
	 */
	private HashSet<INode> fNotificationQueue = new HashSet<INode>();

	public static IListenerHandle create(IGuiReadSession session,
			IResourceImageListener listener) {
		// The new instance is kept alive only through its listeners. The returned handle is how
		// the caller unregisters them.
		return new ResourceImageObserver(session, listener).setupListeners();
	}

	private ResourceImageObserver(IGuiReadSession session,
			IResourceImageListener listener) {
		fSession = session;
		fListener = listener;
	}

	private IListenerHandle setupListeners() {
		IListenerHandle changeListenerHandle = fSession
				.addPatchUpdateListener(new IPatchUpdateListener() {

					private final ISimplePatchVisitor fChangeListener = new ISimplePatchVisitor.Stub() {

						public void add(Statement statement,
								IStatementPosition position) {
							checkForChanges(statement);
						}

						public void modify(Statement oldStatement,
								Statement newStatement) {
							checkForChanges(newStatement);
						}

						public void remove(Statement statement,
								IStatementPosition position) {
							checkForChanges(statement);
						}

					};

					public void patchUpdate(IPatch patch) {
						Iterator<? extends ISimplePatch> itSimplePatches = patch
								.getSimplePatchIterator();
						int simplePatchCount = 0;
						while (itSimplePatches.hasNext()) {
							itSimplePatches.next().accept(fChangeListener);
							// too many changes: refresh all images at once instead
							if (simplePatchCount++ > MAX_STATEMENT_CHANGES_BEFORE_OPTIMIZE) {
								fListener.notifyAllImagesChanged();
								return;
							}
						}
					}
				});

		IListenerHandle structureListenerHandle = fSession
				.addStructureListener(new IStructureListener.Stub() {

					public void postDependenciesChanged(
							IImmutableUnOrderedSet<IResourceScope> scopesAdded,
							IImmutableUnOrderedSet<IResourceScope> scopesRemoved) {
						fListener.notifyAllImagesChanged();
					}

				});

		IListenerHandle transactionListenerHandle = fSession
				.addTransactionListener(new ITransactionListener() {

					public void transactionBegin() {
						// Starting with a fresh queue discards any marks made before the
						// transaction began.
						resetChangeDetection();
					}

					public void transactionEnd() {
						notifyChanges();
						// Notifying must come before the reset, because resetting first would drop
						// every queued node.
						resetChangeDetection();
					}

					private void resetChangeDetection() {
						fNotificationQueue = new HashSet<INode>();
					}

					private void notifyChanges() {
						for (INode node : fNotificationQueue) {
							fListener.notifyImageChanged(node);
						}
					}
				});

		return new CompoundListenerHandle(changeListenerHandle,
				structureListenerHandle, transactionListenerHandle);
	}

	/**
	 * Icon and type statements affect their subject and, recursively, any instances that lack
	 * their own icon. A root-class change marks every Class instance.
	 */
	private void checkForChanges(Statement statement) {
		if (CorePackage.Class_classIcon.equals(statement.predicate())) {
			processImageChanged(statement.subject());
		}
		if (CorePackage.Resource_typeOf.equals(statement.predicate())) {
			processImageChanged(statement.subject());
		}
		if (isRootClassesChange(statement)) {
			notifyRootClassesChanged();
		}
	}

	private void notifyRootClassesChanged() {
		for (INode klass : Select.instances(fSession, CorePackage.Class)) {
			markImageChanged(klass);
		}
	}

	private void markImageChanged(INode klass) {
		fNotificationQueue.add(klass);
	}

	/**
	 * True for four kinds of statement: an allowRoot statement; a resource-valued statement whose
	 * predicate is in ROOT_CLASS_PREDICATES; a range or objectCardinality statement whose subject
	 * is an OwnRelation; or a typeOf statement that names one of the RELATIONS types.
	 */
	private boolean isRootClassesChange(Statement statement) {
		if (CorePackage.Class_allowRoot.equals(statement.predicate())) {
			return true;
		}
		if (statement.object() instanceof Resource) {
			if (ROOT_CLASS_PREDICATES.contains(statement.predicate())) {
				return true;
			}
		}
		if (Select.isTypeOf(fSession, statement.subject(),
				CorePackage.OwnRelation)) {
			if (statement.predicate().equals(CorePackage.Relation_range)) {
				return true;
			}
			if (statement.predicate().equals(
					CorePackage.Relation_objectCardinality)) {
				return true;
			}
		}
		if (statement.predicate().equals(CorePackage.Resource_typeOf)) {
			if (RELATIONS.contains(statement.object())) {
				return true;
			}
		}
		return false;
	}

	private void processImageChanged(INode node) {
		processImageChanged(node, new HashSet<INode>());
	}

	/**
	 * The visited set stops cycles among instances. A node that no longer exists, such as one just
	 * removed, is not queued, but its instances are still walked.
	 */
	private void processImageChanged(INode node, Set<INode> notifiedNodes) {
		if (notifiedNodes.contains(node)) {
			return;
		}
		notifiedNodes.add(node);
		if (Select.exists(fSession, node)) {
			markImageChanged(node);
		}
		processInstancesWithoutClassIcon(node, notifiedNodes);
	}

	private void processInstancesWithoutClassIcon(INode node,
			Set<INode> notifiedNodes) {
		// Instances that carry their own classIcon statement are skipped, so propagation stops
		// below any node that defines its own icon.
		for (INode instance : Select.instances(fSession, node)) {
			if (!Select.statementsForAttribute(fSession,
					CorePackage.Class_classIcon, instance).isEmpty()) {
				continue;
			}
			processImageChanged(instance, notifiedNodes);
		}
	}
}
