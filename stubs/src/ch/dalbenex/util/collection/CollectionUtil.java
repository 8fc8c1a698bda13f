/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;

import ch.dalbenex.util.convert.IConverter;
import ch.dalbenex.util.filter.IFilter;

/**
 * Static helpers over iterables, lists and arrays.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	/**
	 * @return a new list of the elements the filter includes
	 */
	public static <T> List<T> filter(Iterable<? extends T> elements, IFilter<? super T> filter) {
		List<T> result = new ArrayList<>();
		for (T element : elements) {
			if (filter.include(element)) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * @return a lazy view of the converted elements
	 */
	public static <F, T> Iterable<T> convert(final Iterable<? extends F> elements, final IConverter<? super F, ? extends T> converter) {
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				return convert(elements.iterator(), converter);
			}
		};
	}

	/**
	 * @return a lazy iterator over the converted elements
	 */
	public static <F, T> Iterator<T> convert(final Iterator<? extends F> elements, final IConverter<? super F, ? extends T> converter) {
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return elements.hasNext();
			}

			@Override
			public T next() {
				return converter.convert(elements.next());
			}

			@Override
			public void remove() {
				elements.remove();
			}
		};
	}

	public static <T> List<T> asList(Iterable<? extends T> elements) {
		return asList(elements.iterator());
	}

	public static <T> List<T> asList(Iterator<? extends T> elements) {
		List<T> result = new ArrayList<>();
		while (elements.hasNext()) {
			result.add(elements.next());
		}
		return result;
	}

	/**
	 * @return a new list with the element, or an empty one if it is null
	 */
	public static <T> List<T> asList(@CheckForNull T element) {
		List<T> result = new ArrayList<>(1);
		if (element != null) {
			result.add(element);
		}
		return result;
	}

	public static <T> List<T> asSortedList(Iterable<? extends T> elements, Comparator<? super T> comparator) {
		List<T> result = asList(elements);
		result.sort(comparator);
		return result;
	}

	public static <T> T[] asArray(Iterable<? extends T> elements, Class<T> type) {
		List<T> list = asList(elements);
		@SuppressWarnings("unchecked")
		T[] array = (T[]) Array.newInstance(type, list.size());
		return list.toArray(array);
	}

	/**
	 * Adds the elements to the collection.
	 *
	 * @return the collection
	 */
	public static <T, C extends Collection<? super T>> C addElements(C collection, Iterable<? extends T> elements) {
		return addElements(collection, elements.iterator());
	}

	public static <T, C extends Collection<? super T>> C addElements(C collection, Iterator<? extends T> elements) {
		while (elements.hasNext()) {
			collection.add(elements.next());
		}
		return collection;
	}

	@CheckForNull
	public static <T> T firstOrNull(T[] elements) {
		return elements.length == 0 ? null : elements[0];
	}

	@CheckForNull
	public static <T> T firstOrNull(Iterable<? extends T> elements) {
		Iterator<? extends T> it = elements.iterator();
		return it.hasNext() ? it.next() : null;
	}

	@CheckForNull
	public static <T> T lastOrNull(List<? extends T> elements) {
		return elements.isEmpty() ? null : elements.get(elements.size() - 1);
	}

	/**
	 * @return the index of the first element equal to the object, or -1
	 */
	public static <T> int indexOf(T[] elements, @CheckForNull Object object) {
		for (int i = 0; i < elements.length; i++) {
			if (Objects.equals(elements[i], object)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the elements of the first set that are also in the second, in the order of the first
	 */
	public static <T> IOrderedSet<T> intersectOrdered(IOrderedSet<T> first, IOrderedSet<T> second) {
		OrderedSet<T> result = new OrderedSet<>();
		for (T element : first) {
			if (second.contains(element)) {
				result.add(element);
			}
		}
		return result;
	}

	public static boolean isEmpty(Iterable<?> elements) {
		if (elements instanceof Collection) {
			return ((Collection<?>) elements).isEmpty();
		}
		return !elements.iterator().hasNext();
	}

	/**
	 * @return an empty map that cannot be changed
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> IMap<K, V> emptyMap() {
		return (IMap<K, V>) EmptyMap.INSTANCE;
	}

	private static final class EmptyMap<K, V> extends AbstractMap<K, V> implements IMap<K, V> {

		static final EmptyMap<Object, Object> INSTANCE = new EmptyMap<>();

		@Override
		public Set<Map.Entry<K, V>> entrySet() {
			return Collections.emptySet();
		}
	}
}
