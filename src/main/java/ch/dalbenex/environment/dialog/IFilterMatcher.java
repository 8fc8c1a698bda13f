package ch.dalbenex.environment.dialog;

/**
 * Decides which elements a {@link FilteredResourceList} shows for the filter typed by the user.
 *
 * @param <T> the type of the elements
 */
public interface IFilterMatcher<T> {

	/**
	 * Sets the filter the following {@link #match(Object, String)} calls test against.
	 */
	void setFilter(String pattern, boolean ignoreCase, boolean ignoreWildCards);

	/**
	 * @param label the text the list shows for the element
	 * @return whether the element passes the filter
	 */
	boolean match(T element, String label);
}
