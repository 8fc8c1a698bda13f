/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the write view of a pool transaction. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.id.INodeId;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.set.IStatementSet;
import ch.dalbenex.core.update.IModifiable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

/**
 * The {@link IModifiable} of one transaction: reads see the working copy, {@link #applyPatch(IPatch)} changes it and
 * records the changes. A patch is applied completely or not at all. Nested write jobs run on the same view.
 */
public class ResourcePoolModifiable implements IModifiable {

	private final PersistentResourcePool fWorkingCopy;

	private final CompositePatch fAppliedPatch = new CompositePatch();

	/** greater than 0 while a synchronization job runs: read-only scopes may then be changed */
	private int fSynchronization;

	/**
	 * @param workingCopy
	 *           an unfrozen working copy
	 * @param synchronization
	 *           true if the transaction loads files: it may then change read-only scopes
	 */
	public ResourcePoolModifiable(PersistentResourcePool workingCopy, boolean synchronization) {
		fWorkingCopy = workingCopy;
		fSynchronization = synchronization ? 1 : 0;
	}

	/** @return the working copy this view reads and changes */
	public PersistentResourcePool getContent() {
		return fWorkingCopy;
	}

	@Override
	public <T> T execute(ReadJobNonNull<T> job) {
		return job.executeOn(this);
	}

	@Override
	@CheckForNull
	public <T> T execute(ReadJobCheckForNull<T> job) {
		return job.executeOn(this);
	}

	@Override
	public Iterable<IResourceScope> getScopes() {
		return fWorkingCopy.getScopes();
	}

	@Override
	public Iterable<Package> getPackages(IResourceScope scope) {
		return fWorkingCopy.getPackages(scope);
	}

	@Override
	public Iterable<INode> getResources(Package pkg) {
		return fWorkingCopy.getResources(pkg);
	}

	@Override
	public Iterable<Package> getPackagesOfNode(INode node) {
		return fWorkingCopy.getPackagesOfNode(node);
	}

	@Override
	public boolean exists(Package pkg, INode node) {
		return fWorkingCopy.exists(pkg, node);
	}

	@Override
	public IStatementSet getStatements(INode subject) {
		return fWorkingCopy.getStatements(subject);
	}

	@Override
	public IStatementSet getStatementsToObject(INode object) {
		return fWorkingCopy.getStatementsToObject(object);
	}

	@Override
	@CheckForNull
	public Statement getStatement(Package pkg, INodeId id) {
		return fWorkingCopy.getStatement(pkg, id);
	}

	/** @return all changes applied so far, in order */
	public IPatch getAppliedPatch() {
		return fAppliedPatch;
	}

	@Override
	@CheckForNull
	public <T> T execute(WriteJob<T> job) {
		return job.executeOn(this);
	}

	/** Runs a job that loads files, nested in the running transaction: it may change read-only scopes. */
	@CheckForNull
	public <T> T executeSynchronization(WriteJob<T> job) {
		fSynchronization++;
		try {
			return job.executeOn(this);
		} finally {
			fSynchronization--;
		}
	}

	@Override
	public void applyPatch(IPatch patch) throws ResourcePoolException {
		Applier applier = new Applier();
		try {
			patch.iterateAllPatches(applier);
		} catch (RuntimeException e) {
			applier.revert();
			throw e;
		}
		applier.fApplied.iterateAllPatches(fAppliedPatch);
	}

	private void checkModifiable(Package pkg) {
		if (fSynchronization == 0 && !pkg.getScope().isModifiable()) {
			throw new ResourcePoolException("The scope " + pkg.getScope().getName() + " is read-only: " + pkg);
		}
	}

	/** Applies changes to the working copy and records those that changed something. */
	private final class Applier implements ISimplePatchVisitor {

		private final CompositePatch fApplied = new CompositePatch();

		/** the inverse of each applied change */
		private final List<Runnable> fInverse = new ArrayList<Runnable>();

		@Override
		public void create(final Package pkg, final INode node) {
			checkModifiable(pkg);
			if (fWorkingCopy.createResource(pkg, node)) {
				fApplied.create(pkg, node);
				fInverse.add(new Runnable() {
					@Override
					public void run() {
						fWorkingCopy.disposeResource(pkg, node);
					}
				});
			}
		}

		@Override
		public void dispose(final Package pkg, final INode node) {
			checkModifiable(pkg);
			if (fWorkingCopy.disposeResource(pkg, node)) {
				fApplied.dispose(pkg, node);
				fInverse.add(new Runnable() {
					@Override
					public void run() {
						fWorkingCopy.createResource(pkg, node);
					}
				});
			}
		}

		@Override
		public void add(final Statement statement, IStatementPosition position) {
			checkModifiable(statement.getPackage());
			fWorkingCopy.addStatement(statement, position.getIndex());
			fApplied.add(statement, position);
			fInverse.add(new Runnable() {
				@Override
				public void run() {
					fWorkingCopy.removeStatement(statement);
				}
			});
		}

		@Override
		public void remove(final Statement statement, IStatementPosition position) {
			checkModifiable(statement.getPackage());
			PackageContent content = fWorkingCopy.getPackageContent(statement.getPackage());
			final int index = content == null ? -1 : content.getPosition(statement);
			final Statement present = fWorkingCopy.getStatement(statement.getPackage(), statement.getId());
			fWorkingCopy.removeStatement(statement);
			fApplied.remove(present, IStatementPosition.atIndex(Math.max(index, 0)));
			fInverse.add(new Runnable() {
				@Override
				public void run() {
					fWorkingCopy.addStatement(present, index);
				}
			});
		}

		@Override
		public void modify(final Statement oldStatement, final Statement newStatement) {
			checkModifiable(newStatement.getPackage());
			final Statement present = fWorkingCopy.getStatement(oldStatement.getPackage(), oldStatement.getId());
			fWorkingCopy.modifyStatement(oldStatement, newStatement);
			fApplied.modify(present, newStatement);
			fInverse.add(new Runnable() {
				@Override
				public void run() {
					fWorkingCopy.modifyStatement(newStatement, present);
				}
			});
		}

		/** Takes back the changes applied so far, last first. */
		void revert() {
			for (int i = fInverse.size() - 1; i >= 0; i--) {
				fInverse.get(i).run();
			}
		}
	}
}
