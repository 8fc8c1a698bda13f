/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: loads classes with a class loader. */
package ch.dalbenex.core.classloader;

/** Loads classes with the class loader of an anchor class. */
public class ClassLoaderClassProvider implements IClassProvider {

	private final ClassLoader fClassLoader;

	public ClassLoaderClassProvider(Class<?> anchor) {
		ClassLoader loader = anchor.getClassLoader();
		fClassLoader = loader != null ? loader : ClassLoader.getSystemClassLoader();
	}

	@Override
	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return Class.forName(className, false, fClassLoader);
	}
}
