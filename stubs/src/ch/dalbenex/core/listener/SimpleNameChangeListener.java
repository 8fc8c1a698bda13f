/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of simple name changes one by one. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.index.ResourceNameIndexChange;

/** Calls {@link #notifyNameChanged(INode)} for every node whose simple name changed. */
public abstract class SimpleNameChangeListener implements INameChangeListener {

	@Override
	public void namesChanged(ResourceNameIndexChange change) {
		for (INode node : change.getSimpleNames()) {
			notifyNameChanged(node);
		}
	}

	public abstract void notifyNameChanged(INode resource);
}
