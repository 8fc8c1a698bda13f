package ch.dalbenex.environment.editor.matching;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.editor.AbstractResourceEditorInput;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * Matches an open resource editor with an input that edits the same resource: a resource editor input (see
 * {@link AbstractResourceEditorInput}) or an input adaptable to the resource, e.g. the input of the resource's file.
 * <p>
 * A resource editor registers a subclass as <code>matchingStrategy</code> of its
 * <code>org.eclipse.ui.editors</code> extension.
 */
public abstract class AbstractResourceEditorMatchingStrategy implements IEditorMatchingStrategy {

	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {
		final PackagedResource resource = getResourceOrNull(input);
		// An input without a resource matches no editor, and resource.equals is never called on
		// null.
		if (resource == null) {
			return false;
		}
		try {
			// Getting an open editor's input can fail; the failure is logged and counts as no
			// match.
			return resource.equals(getResourceOrNull(editorRef.getEditorInput()));
		}
		catch (PartInitException e) {
			Assert.logInfo(e);
			return false;
		}
	}

	@CheckForNull
	private static PackagedResource getResourceOrNull(@CheckForNull IEditorInput input) {
		if (input == null) {
			return null;
		}
		// Resource editor inputs carry their resource; other inputs, such as a file's, go through
		// EnvironmentUtil.
		if (input instanceof AbstractResourceEditorInput) {
			return ((AbstractResourceEditorInput) input).getResource();
		}
		return EnvironmentUtil.getPackagedResourceOrNull(input);
	}
}
