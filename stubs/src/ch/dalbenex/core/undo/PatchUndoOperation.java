/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: undo by inverse patch. */
package ch.dalbenex.core.undo;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.patch.IStatementPosition;
import ch.dalbenex.core.resourcepool.IModifiableResourcePool;
import ch.dalbenex.core.resourcepool.exceptions.ResourcePoolException;
import ch.dalbenex.core.update.IModifiable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Undoes a committed patch by applying its inverse (changes in reverse order, each one reverted), redoes it by applying
 * the patch again; each in a transaction of the edit context.
 */
final class PatchUndoOperation implements IJobUndoOperation {

	private final String fName;
	private final IModifiableResourcePool fPool;
	private final IEditContext fEditContext;
	private final IUndoRedoParticipant fParticipant;
	private final CompositePatch fPatch = new CompositePatch();

	PatchUndoOperation(String name, IModifiableResourcePool pool, IEditContext editContext, IPatch patch,
			IUndoRedoParticipant participant) {
		fName = name;
		fPool = pool;
		fEditContext = editContext;
		fParticipant = participant;
		patch.iterateAllPatches(fPatch);
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public synchronized void append(IPatch laterChange) {
		laterChange.iterateAllPatches(fPatch);
	}

	@Override
	public void undo() throws ResourcePoolException {
		apply(inverse());
		fParticipant.undone();
	}

	@Override
	public void redo() throws ResourcePoolException {
		CompositePatch patch = new CompositePatch();
		synchronized (this) {
			fPatch.iterateAllPatches(patch);
		}
		apply(patch);
		fParticipant.redone();
	}

	private void apply(final IPatch patch) {
		fPool.executeTransaction(new WriteJob<Void>(fName) {
			@Override
			protected Void doExecuteOn(IModifiable modifiable) {
				modifiable.applyPatch(patch);
				return null;
			}
		}, fEditContext, null);
	}

	private synchronized IPatch inverse() {
		final List<CompositePatch> reverted = new ArrayList<CompositePatch>();
		fPatch.iterateAllPatches(new ISimplePatchVisitor() {
			@Override
			public void create(Package pkg, INode node) {
				single().dispose(pkg, node);
			}

			@Override
			public void dispose(Package pkg, INode node) {
				single().create(pkg, node);
			}

			@Override
			public void add(Statement statement, IStatementPosition position) {
				single().remove(statement, position);
			}

			@Override
			public void remove(Statement statement, IStatementPosition position) {
				single().add(statement, position);
			}

			@Override
			public void modify(Statement oldStatement, Statement newStatement) {
				single().modify(newStatement, oldStatement);
			}

			private CompositePatch single() {
				CompositePatch patch = new CompositePatch();
				reverted.add(patch);
				return patch;
			}
		});
		Collections.reverse(reverted);
		CompositePatch result = new CompositePatch();
		for (CompositePatch patch : reverted) {
			patch.iterateAllPatches(result);
		}
		return result;
	}

	@Override
	public String toString() {
		return fName;
	}
}
