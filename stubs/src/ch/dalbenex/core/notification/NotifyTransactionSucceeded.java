/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a transaction was committed. */
package ch.dalbenex.core.notification;

import ch.dalbenex.core.index.IIndexChange;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.resourcepool.IImmutableResourcePool;
import ch.dalbenex.core.undo.IEditContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

/** A transaction was committed: its patch led from the pre to the post snapshot; indexes may have changed too. */
public class NotifyTransactionSucceeded extends AbstractResourcePoolNotification {

	private final IPatch fPatch;
	@CheckForNull
	private final IEditContext fEditContext;
	private final List<IIndexChange> fIndexChanges;

	/**
	 * @param editContext
	 *           the edit context of the change, null for changes of the pool itself (loading, indexes)
	 * @param indexChanges
	 *           the changes of the indexes replaced in the transaction
	 */
	public NotifyTransactionSucceeded(IImmutableResourcePool pre, IImmutableResourcePool post, IPatch patch,
			@CheckForNull IEditContext editContext, List<? extends IIndexChange> indexChanges) {
		super(pre, post);
		fPatch = patch;
		fEditContext = editContext;
		fIndexChanges = Collections.unmodifiableList(new ArrayList<IIndexChange>(indexChanges));
	}

	public IPatch getPatch() {
		return fPatch;
	}

	@CheckForNull
	public IEditContext getEditContext() {
		return fEditContext;
	}

	public List<IIndexChange> getIndexChanges() {
		return fIndexChanges;
	}

	@Override
	public <R> R accept(IResourcePoolNotificationVisitor<R> visitor) {
		return visitor.visit(this);
	}
}
