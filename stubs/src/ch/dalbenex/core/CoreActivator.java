/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: start-up helper of the core bundle. */
package ch.dalbenex.core;

import ch.dalbenex.core.selector.token.TokenPackage;

public final class CoreActivator {

	private static final Class<?>[] CORE_CLASSES = { CorePackage.class, TokenPackage.class, Resource.class, Literal.class,
			Statement.class, Package.class, PackagedResource.class };

	private CoreActivator() {
		// static only
	}

	/**
	 * Loads and initialises the central core classes (their constants) with the core's class loader, so that later
	 * uses from other threads or class loaders find them ready.
	 */
	public static void ensureCoreClassesLoaded() {
		ClassLoader loader = CoreActivator.class.getClassLoader();
		for (Class<?> clazz : CORE_CLASSES) {
			try {
				Class.forName(clazz.getName(), true, loader);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException("Core class missing: " + clazz.getName(), e);
			}
		}
	}
}
