/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckForNull;

/**
 * Casts and null handling.
 */
public final class ObjectUtil {

	private ObjectUtil() {
	}

	/**
	 * @return the object as a T, or null if it is null or not a T
	 */
	@CheckForNull
	public static <T> T castOrNull(@CheckForNull Object object, Class<T> type) {
		return type.isInstance(object) ? type.cast(object) : null;
	}

	/**
	 * @return the object as a T; a failed check if it is not one (null passes)
	 */
	public static <T> T cast(@CheckForNull Object object, Class<T> type) {
		if (object != null && !type.isInstance(object)) {
			throw Assert.fail("expected an instance of " + type.getName() + " but was " + object.getClass().getName());
		}
		return type.cast(object);
	}

	/**
	 * @return a copy of the list typed as T, or null if an element is not a T
	 */
	@CheckForNull
	public static <T> List<T> castAllOrNull(List<?> list, Class<T> type) {
		List<T> result = new ArrayList<>(list.size());
		for (Object element : list) {
			if (!type.isInstance(element)) {
				return null;
			}
			result.add(type.cast(element));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T castIgnoreWarning(Object object) {
		return (T) object;
	}

	/**
	 * @return the value, after checking that it is not null
	 */
	public static <T> T checkForNull(@CheckForNull T value) {
		Assert.assertNotNull(value);
		return value;
	}

	public static <T> T nullToDefault(@CheckForNull T value, T defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static boolean objectEquals(@CheckForNull Object a, @CheckForNull Object b) {
		return Objects.equals(a, b);
	}

	public static String getSimpleName(Class<?> type) {
		return type.getSimpleName();
	}

	/**
	 * @return the class loader of the class, or the system class loader for bootstrap classes
	 */
	public static ClassLoader getClassLoader(Class<?> type) {
		ClassLoader loader = type.getClassLoader();
		return loader == null ? ClassLoader.getSystemClassLoader() : loader;
	}
}
