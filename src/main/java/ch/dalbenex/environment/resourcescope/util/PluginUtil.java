package ch.dalbenex.environment.resourcescope.util;

import ch.dalbenex.platform.bundle.ModelExtensionPointReader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/** Helpers for the plug-ins of the platform. */
public final class PluginUtil {

	private PluginUtil() {
	}

	/**
	 * @return the built-in models declared at the extension point {@value ModelExtensionPointReader#EXTENSION_POINT_ID}:
	 *         the model id (scope name) and the symbolic name of the bundle that declares it, in the order of the
	 *         registry; a model declared by several bundles belongs to the first
	 */
	public static Map<String, String> getBuiltinModelContributors() {
		// LinkedHashMap keeps the order of the registry.
		Map<String, String> result = new LinkedHashMap<String, String>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without a running extension registry there are no built-in models.
		if (registry == null) {
			return result;
		}
		for (IConfigurationElement element : registry.getConfigurationElementsFor(ModelExtensionPointReader.EXTENSION_POINT_ID)) {
			// Other element kinds at the extension point are skipped.
			if (!ModelExtensionPointReader.MODEL_ELEMENT.equals(element.getName())) {
				continue;
			}
			String scopeName = element.getAttribute(ModelExtensionPointReader.SCOPE_ATTRIBUTE);
			if (scopeName != null) {
				// Elements without a scope name are ignored. putIfAbsent keeps the first
				// contributor of a model id.
				result.putIfAbsent(scopeName, element.getContributor().getName());
			}
		}
		return result;
	}
}
