package ch.dalbenex.environment.editor;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.Statement;

import java.util.Collections;

import javax.annotation.CheckForNull;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of an editor of a root resource, focused at a {@link FocusPath}. Equality only depends on the root
 * resource. It is saved with the workbench and restored by the {@link RootResourceEditorInputFactory}.
 */
public class RootResourceEditorInput extends AbstractResourceEditorInput implements IPersistableElement {

	private final FocusPath fFocusPath;

	public RootResourceEditorInput(Package package_, INode rootResource) {
		this(new PackagedResource(package_, rootResource));
	}

	public RootResourceEditorInput(PackagedResource rootResource) {
		// An empty path focuses the root resource itself.
		this(rootResource, FocusPathUtil.create(Collections.<Statement> emptyList()));
	}

	public RootResourceEditorInput(PackagedResource rootResource, FocusPath focusPath) {
		super(rootResource);
		// The focus is not part of equals, so an editor already open on the root matches and moves
		// to this focus.
		fFocusPath = focusPath;
	}

	/**
	 * @return where the editor focuses in the root resource
	 */
	public FocusPath getFocusPath() {
		return fFocusPath;
	}

	@Override
	@CheckForNull
	public IPersistableElement getPersistable() {
		// Only a Resource root is saved, because the factory casts to Resource to write its id;
		// other roots are dropped at shutdown.
		if (getResource().getResource() instanceof Resource) {
			return this;
		}
		return null;
	}

	@Override
	public String getFactoryId() {
		return RootResourceEditorInputFactory.ID;
	}

	@Override
	public void saveState(IMemento memento) {
		RootResourceEditorInputFactory.saveState(this, memento);
	}
}
