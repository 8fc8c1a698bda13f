package ch.dalbenex.environment.editor;

import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Saves {@link RootResourceEditorInput}s with the workbench and restores them: the memento holds the scope name,
 * location and sub path of the package and the id of the root resource. The focus is not saved.
 * <p>
 * Registered at the extension point <code>org.eclipse.ui.elementFactories</code> with the id {@link #ID}.
 */
public class RootResourceEditorInputFactory implements IElementFactory {

	/**
	 * Must equal the id registered for the element factory; changing it leaves saved editors
	 * unrestored.
	 */
	public static final String ID = "ch.dalbenex.environment.editor.RootResourceEditorInputFactory"; //$NON-NLS-1$

	private static final String KEY_SCOPE = "scope"; //$NON-NLS-1$

	private static final String KEY_LOCATION = "location"; //$NON-NLS-1$

	private static final String KEY_SUB_PATH = "subPath"; //$NON-NLS-1$

	private static final String KEY_RESOURCE = "resource"; //$NON-NLS-1$

	static void saveState(RootResourceEditorInput input, IMemento memento) {
		final PackagedResource rootResource = input.getResource();
		final Package package_ = rootResource.getPackage();
		// These keys are read back in createElement; renaming one makes earlier saved state
		// restore nothing.
		memento.putString(KEY_SCOPE, package_.getScope().getName());
		memento.putString(KEY_LOCATION, package_.getLocation());
		memento.putString(KEY_SUB_PATH, package_.getSubPath());
		// The cast relies on getPersistable handing out the input only when the root is a
		// Resource.
		memento.putString(KEY_RESOURCE, ((Resource) rootResource.getResource()).getId().toString());
	}

	/**
	 * @return the saved input, <code>null</code> if the memento is incomplete or its scope is not loaded
	 */
	@Override
	@CheckForNull
	public IAdaptable createElement(IMemento memento) {
		final String scopeName = memento.getString(KEY_SCOPE);
		final String location = memento.getString(KEY_LOCATION);
		final String subPath = memento.getString(KEY_SUB_PATH);
		final String resourceId = memento.getString(KEY_RESOURCE);
		// State saved with a missing key restores no editor instead of failing.
		if (scopeName == null || location == null || subPath == null || resourceId == null) {
			return null;
		}
		// The scope must already be loaded in the resource pool; if it is not, the editor is not
		// restored.
		final IResourceScope scope = findScope(scopeName);
		if (scope == null) {
			return null;
		}
		final Resource resource;
		try {
			// A malformed id throws NumberFormatException, which is logged as a warning, and the
			// editor is skipped.
			resource = new Resource(resourceId);
		}
		catch (NumberFormatException e) {
			Assert.logWarning(e);
			return null;
		}
		// The focus is not saved, so the restored editor opens at the root resource.
		return new RootResourceEditorInput(new PackagedResource(new Package(scope, location, subPath), resource));
	}

	@CheckForNull
	private static IResourceScope findScope(String scopeName) {
		for (final IResourceScope scope : EnvironmentPlugin.getResourcePool().getAllScopes()) {
			// The first scope with that name wins.
			if (scopeName.equals(scope.getName())) {
				return scope;
			}
		}
		return null;
	}
}
