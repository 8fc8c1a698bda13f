/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.filter;

import ch.dalbenex.util.convert.IConverter;

/**
 * Filters elements by what a converter makes of them.
 */
public class ConvertingFilter<F, T> implements IFilter<F> {

	private final IConverter<F, T> fConverter;
	private final IFilter<? super T> fFilter;

	public ConvertingFilter(IConverter<F, T> converter, IFilter<? super T> filter) {
		fConverter = converter;
		fFilter = filter;
	}

	@Override
	public boolean include(F element) {
		return fFilter.include(fConverter.convert(element));
	}
}
