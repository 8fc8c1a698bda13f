/*
 * Accepts a selection only if its first element is an IFile that is accessible. Any other case
 * yields an ERROR status with a short message. Subclasses can override validate(IFile) to add
 * further checks on the file.
 */
package ch.dalbenex.environment.dialog;

import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.CollectionUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Validate that the first selected object is an {@link IFile} and is accessible
 *
 */
public class AccessibleFilesValidator implements ISelectionStatusValidator {

	public static final ISelectionStatusValidator SINGLETON = new AccessibleFilesValidator();

	/**
	 * The constructor is protected so subclasses can extend the file check, while plain callers
	 * share SINGLETON.
	 */
	protected AccessibleFilesValidator() {}

	@Override
	public IStatus validate(final Object[] selection) {
		// An empty selection, or a first element that is not an IFile, gives null here and leads
		// to the "Select a file" error.
		final IFile file = ObjectUtil.castOrNull(CollectionUtil.firstOrNull(selection), IFile.class);
		if (file == null)
			return new Status(IStatus.ERROR, "ch.dalbenex.environment", "Select a file");
		return validate(file);
	}

	protected IStatus validate(final IFile file) {
		if (file.isAccessible() == false)
			return new Status(IStatus.ERROR, "ch.dalbenex.environment", "file is not accessible");
		return Status.OK_STATUS;
	}

}
