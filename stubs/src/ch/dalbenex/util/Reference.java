/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

import javax.annotation.CheckForNull;

/**
 * A mutable holder of a value.
 */
public class Reference<T> implements IReference<T> {

	@CheckForNull
	private T fValue;

	public Reference(@CheckForNull T value) {
		fValue = value;
	}

	public static <T> Reference<T> create(@CheckForNull T value) {
		return new Reference<>(value);
	}

	@Override
	public T get() {
		return fValue;
	}

	public void set(@CheckForNull T value) {
		fValue = value;
	}

	@Override
	public String toString() {
		return String.valueOf(fValue);
	}
}
