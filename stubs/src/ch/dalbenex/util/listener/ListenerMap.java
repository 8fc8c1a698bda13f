/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.listener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners registered per key. Thread-safe; the iterables it returns are snapshots, so listeners may remove
 * themselves while being notified.
 */
public class ListenerMap<K, L> {

	private final Map<K, List<L>> fListeners = new LinkedHashMap<>();

	/**
	 * @return a handle that removes this registration
	 */
	public IListenerHandle add(final K key, final L listener) {
		synchronized (fListeners) {
			fListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
		}
		return new IListenerHandle() {

			private boolean fRemoved;

			@Override
			public void remove() {
				synchronized (fListeners) {
					if (fRemoved) {
						return;
					}
					fRemoved = true;
					List<L> listeners = fListeners.get(key);
					if (listeners != null) {
						listeners.remove(listener);
						if (listeners.isEmpty()) {
							fListeners.remove(key);
						}
					}
				}
			}
		};
	}

	/**
	 * @return a snapshot of the listeners of the key
	 */
	public Iterable<L> getListeners(K key) {
		synchronized (fListeners) {
			List<L> listeners = fListeners.get(key);
			return listeners == null ? new ArrayList<L>() : new ArrayList<>(listeners);
		}
	}

	/**
	 * @return a snapshot of the keys that have listeners
	 */
	public Iterable<K> keys() {
		synchronized (fListeners) {
			return new ArrayList<>(fListeners.keySet());
		}
	}
}
