/*
 * Accepts every selection, including an empty one, by returning the shared OK status; the private
 * constructor leaves SINGLETON as the only instance.
 */
package ch.dalbenex.environment.dialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/** Validate always as true */
public final class AlwaysOKStatusValidator implements ISelectionStatusValidator {

	public static final ISelectionStatusValidator SINGLETON = new AlwaysOKStatusValidator();

	private AlwaysOKStatusValidator() {
		// no object creation
	}

	@Override
	public IStatus validate(final Object[] selection) {
		return Status.OK_STATUS;
	}

}
