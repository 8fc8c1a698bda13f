/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.cache;

/**
 * A value created on first use, once, thread-safely. Other threads wait while it is being created.
 */
public abstract class LazyCreated<T> {

	private volatile boolean fInitialized;
	private T fValue;

	protected abstract T create();

	/**
	 * Releases a value that was created; called by {@link #dispose()}. Does nothing by default.
	 */
	protected void internalDispose(T value) {
	}

	public T get() {
		if (!fInitialized) {
			synchronized (this) {
				if (!fInitialized) {
					fValue = create();
					fInitialized = true;
				}
			}
		}
		return fValue;
	}

	public boolean isInitialized() {
		return fInitialized;
	}

	/**
	 * Disposes the value if it was created; the next {@link #get()} creates a new one.
	 */
	public void dispose() {
		T value;
		synchronized (this) {
			if (!fInitialized) {
				return;
			}
			value = fValue;
			fValue = null;
			fInitialized = false;
		}
		internalDispose(value);
	}
}
