package ch.dalbenex.environment.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.eclipse.ui.services.IDisposable;

/**
 * A map that owns its values: {@link #dispose()} disposes every value and empties the map.
 * <p>
 * A value that is replaced by {@link #put(Object, IDisposable)} is disposed too, so that no value is lost undisposed.
 */
public class DisposableMap<K, V extends IDisposable> {

	private final Map<K, V> fValues = new HashMap<K, V>();

	@CheckForNull
	public V get(final K key) {
		return fValues.get(key);
	}

	public void put(final K key, final V value) {
		final V previous = fValues.put(key, value);
		// The same instance put again stays in the map, so only a different previous value is
		// disposed.
		if (previous != null && previous != value) {
			previous.dispose();
		}
	}

	public void dispose() {
		// Copied and cleared first, so the map is already empty when the first value's dispose()
		// runs.
		final List<V> values = new ArrayList<V>(fValues.values());
		fValues.clear();
		for (final V value : values) {
			value.dispose();
		}
	}
}
