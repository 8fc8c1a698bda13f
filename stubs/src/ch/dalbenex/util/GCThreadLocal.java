/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

import javax.annotation.CheckForNull;

/**
 * A thread local whose value is removed when set to null, so that nothing is kept for the thread.
 */
public class GCThreadLocal<T> extends ThreadLocal<T> {

	public void setOrRemove(@CheckForNull T value) {
		if (value == null) {
			remove();
		} else {
			set(value);
		}
	}
}
