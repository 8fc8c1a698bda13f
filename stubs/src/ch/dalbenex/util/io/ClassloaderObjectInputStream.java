/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Deserializes objects with the classes of a given class loader.
 */
public class ClassloaderObjectInputStream extends ObjectInputStream {

	private final ClassLoader fClassLoader;

	public ClassloaderObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
		super(in);
		fClassLoader = classLoader;
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			return Class.forName(desc.getName(), false, fClassLoader);
		} catch (ClassNotFoundException e) {
			return super.resolveClass(desc);
		}
	}
}
