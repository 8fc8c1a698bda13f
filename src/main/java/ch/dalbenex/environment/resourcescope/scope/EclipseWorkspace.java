package ch.dalbenex.environment.resourcescope.scope;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.util.PluginUtil;
import ch.dalbenex.platform.bundle.IBundle;
import ch.dalbenex.platform.bundle.OSGIBundle;
import ch.dalbenex.platform.preference.IBuiltinModelPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * The running Eclipse platform: its bundles, the scopes of the built-in models they contribute (one
 * {@link BundleScope} per model id) and the built-in model pool, which knows the models declared at the model
 * extension point.
 */
public class EclipseWorkspace implements IEclipseWorkspace, IBuiltinModelPool {

	/**
	 * There is one scope per model id, so repeated look-ups return the same instance. Guarded by
	 * itself.
	 */
	private final Map<String, BundleScope> fBundleScopes = new HashMap<String, BundleScope>();

	@Override
	@CheckForNull
	public IBundle getBundle(String symbolicName) {
		Bundle bundle = Platform.getBundle(symbolicName);
		return bundle == null ? null : OSGIBundle.create(bundle);
	}

	@Override
	public IResourceScope getBundleScope(String scopeName, IBundle bundle) {
		synchronized (fBundleScopes) {
			BundleScope scope = fBundleScopes.get(scopeName);
			// The first bundle given for a name is kept. Later calls with the same name return
			// that cached scope whatever bundle they pass.
			if (scope == null) {
				scope = new BundleScope(scopeName, bundle);
				fBundleScopes.put(scopeName, scope);
			}
			return scope;
		}
	}

	@Override
	@CheckForNull
	public IResourceScope getByIdOrNull(String builtinId) {
		// The contributors are read again from the extension registry on every call.
		String contributor = PluginUtil.getBuiltinModelContributors().get(builtinId);
		if (contributor == null) {
			return null;
		}
		IBundle bundle = getBundle(contributor);
		if (bundle == null) {
			return null;
		}
		return getBundleScope(builtinId, bundle);
	}

	/** @return the ids of all declared built-in models */
	@Override
	public List<String> defaultRequirementIds() {
		// A fresh copy in registry order, so callers may change it.
		return new ArrayList<String>(PluginUtil.getBuiltinModelContributors().keySet());
	}
}
