/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: loads the Java classes of a scope. */
package ch.dalbenex.core.classloader;

public interface IClassProvider {

	Class<?> loadClass(String className) throws ClassNotFoundException;
}
