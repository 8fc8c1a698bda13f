/*
 * An Eclipse undo context backed by a set of edit contexts. Two such contexts match when their
 * sets share at least one edit context, so an operation tagged with several edit contexts appears
 * in the history of each. Contexts of any other type never match. Equality and hashCode, by
 * contrast, compare the whole set.
 */
package ch.dalbenex.environment.undo;

import ch.dalbenex.core.undo.IEditContext;
import ch.dalbenex.util.ObjectUtil;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.UndoContext;

public class DalbenexUndoContext extends UndoContext {

	private final Set<IEditContext> fEditContexts;

	public DalbenexUndoContext(final IEditContext editContext) {
		this(Collections.singleton(editContext));
	}

	public DalbenexUndoContext(final Set<IEditContext> editContexts) {
		// The set is stored as given, not copied, so later changes to it change both matching and
		// hashing.
		fEditContexts = editContexts;
	}

	@Override
	public boolean matches(final IUndoContext context) {
		// Example: a context over {A, B} matches one over {B, C} through B, but not one over {C}.
		final DalbenexUndoContext dalbenexUndoContext = ObjectUtil.castOrNull(context,
				DalbenexUndoContext.class);
		if (dalbenexUndoContext == null) {
			return false;
		}
		for (final IEditContext otherContext : dalbenexUndoContext.fEditContexts) {
			if (fEditContexts.contains(otherContext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fEditContexts.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final DalbenexUndoContext other = (DalbenexUndoContext) obj;
		if (!fEditContexts.equals(other.fEditContexts)) {
			return false;
		}
		return true;
	}

}
