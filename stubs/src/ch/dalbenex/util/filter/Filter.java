/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.filter;

/**
 * Common filters.
 */
public final class Filter {

	private static final IFilter<Object> INCLUDE_ALL = new IFilter<Object>() {
		@Override
		public boolean include(Object element) {
			return true;
		}
	};

	private Filter() {
	}

	/**
	 * @return a filter that keeps everything
	 */
	@SuppressWarnings("unchecked")
	public static <T> IFilter<T> includeAll() {
		return (IFilter<T>) INCLUDE_ALL;
	}
}
