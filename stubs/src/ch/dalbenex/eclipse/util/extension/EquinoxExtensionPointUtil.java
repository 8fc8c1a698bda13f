/* Stand-in for the maker's library ch.dalbenex.eclipse, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.eclipse.util.extension;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectCreationException;
import ch.dalbenex.util.extension.IExtensionHandler;
import ch.dalbenex.util.extension.IExtensionHandler.IExtensionElement;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads extension points through the Eclipse extension registry.
 */
public final class EquinoxExtensionPointUtil {

	private EquinoxExtensionPointUtil() {
	}

	/**
	 * Gives each element named {@code elementName} of the extensions of the extension point to the handler, in the
	 * registry's order, until the handler returns false. Without a registry (the platform is not running) or without
	 * the extension point there is nothing to read.
	 */
	public static void loadFromExtension(String extensionPointId, String elementName, IExtensionHandler handler) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			Assert.logWarning("No extension registry: extension point " + extensionPointId + " not read");
			return;
		}
		IExtensionPoint point = registry.getExtensionPoint(extensionPointId);
		if (point == null) {
			Assert.logWarning("Unknown extension point " + extensionPointId);
			return;
		}
		for (IExtension extension : point.getExtensions()) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				if (!element.getName().equals(elementName)) {
					continue;
				}
				if (!handler.loadFromDesciption(new EquinoxExtensionElement(element))) {
					return;
				}
			}
		}
	}

	/** An element of an extension over the registry's configuration element. */
	private static final class EquinoxExtensionElement implements IExtensionElement {

		private final IConfigurationElement fElement;

		EquinoxExtensionElement(IConfigurationElement element) {
			fElement = element;
		}

		@Override
		public List<IExtensionElement> getChildren(String name) {
			List<IExtensionElement> children = new ArrayList<>();
			for (IConfigurationElement child : fElement.getChildren(name)) {
				children.add(new EquinoxExtensionElement(child));
			}
			return children;
		}

		@Override
		@CheckForNull
		public String getAttributeValue(String name) {
			return fElement.getAttribute(name);
		}

		@Override
		public Object createExecutableExtension(String attributeName) throws ObjectCreationException {
			try {
				return fElement.createExecutableExtension(attributeName);
			} catch (CoreException e) {
				throw new ObjectCreationException("Cannot create the class '" + fElement.getAttribute(attributeName)
						+ "' of " + getDeclaringExtensionNamespaceIdentifier(), e);
			}
		}

		@Override
		public String getDeclaringExtensionNamespaceIdentifier() {
			return fElement.getDeclaringExtension().getNamespaceIdentifier();
		}

		@Override
		public String getContributorName() {
			return fElement.getContributor().getName();
		}

		@Override
		public String toString() {
			return fElement.getName() + " of " + getDeclaringExtensionNamespaceIdentifier();
		}
	}
}
