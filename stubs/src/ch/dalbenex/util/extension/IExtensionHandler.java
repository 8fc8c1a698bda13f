/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.extension;

import java.util.List;

import javax.annotation.CheckForNull;

import ch.dalbenex.util.ObjectCreationException;

/**
 * Handles the elements of an extension point, one at a time.
 */
public interface IExtensionHandler {

	/**
	 * @return whether to go on with the next element
	 */
	boolean loadFromDesciption(IExtensionElement element);

	/**
	 * An element of an extension (e.g. over an Eclipse IConfigurationElement).
	 */
	interface IExtensionElement {

		/**
		 * @return the child elements with the name, in order
		 */
		List<IExtensionElement> getChildren(String name);

		@CheckForNull
		String getAttributeValue(String name);

		/**
		 * @return a new instance of the class the attribute names
		 */
		Object createExecutableExtension(String attributeName) throws ObjectCreationException;

		/**
		 * @return the namespace (usually the bundle) of the extension that declares the element
		 */
		String getDeclaringExtensionNamespaceIdentifier();

		/**
		 * @return the name of the contributor (the bundle symbolic name) of the element
		 */
		String getContributorName();
	}
}
