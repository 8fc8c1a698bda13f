/*
 * Passes on only the base provider's data that a fixed filter accepts. getContent wraps the base
 * content in a filtered iterable. Base add and remove events go through the overridden notifyAdded
 * and notifyRemoved, which drop any data the filter rejects. The provider owns its base: dispose
 * removes the listener and then disposes the base.
 */
package ch.dalbenex.environment.contentprovider.filtered;

import ch.dalbenex.environment.contentprovider.AbstractContentProvider;
import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;
import ch.dalbenex.util.filter.FilteredIterable;
import ch.dalbenex.util.filter.IFilter;
import ch.dalbenex.util.listener.IListenerHandle;

/**
 * ContentProvider that filters the content of a base provider with a filter
 */
public final class FilteringContentProvider<C, D> extends AbstractContentProvider<C, D> {

	private final IContentProvider<C, D> fBaseContentProvider;
	private final IFilter<D> fFilter;
	private final IListenerHandle fBaseContentListener;

	public FilteringContentProvider(final IContentProvider<C, D> baseContentProvider, IFilter<D> filter) {
		fBaseContentProvider = baseContentProvider;
		fFilter = filter;
		// The listener forwards every event, and filtering happens in the overridden notify
		// methods, so it also covers direct calls to them.
		fBaseContentListener = fBaseContentProvider.addContentChangeListener(new IContentChangeListener<C, D>() {

			@Override
			public void dataAdded(C context, D data) {
				notifyAdded(context, data);
			}

			@Override
			public void dataRemoved(C context, D data) {
				notifyRemoved(context, data);
			}
		});
	}

	public static <C, D> FilteringContentProvider<C, D> create(IContentProvider<C, D> baseContentProvider,
			IFilter<D> filter) {
		return new FilteringContentProvider<>(baseContentProvider, filter);
	}

	@Override
	public Iterable<D> getContent(C context) {
		return new FilteredIterable<>(fBaseContentProvider.getContent(context), fFilter);
	}

	@Override
	protected void notifyAdded(C context, D data) {
		// The same test is applied on add and remove, so data suppressed at add stays suppressed
		// at remove while the filter's answer is unchanged.
		if (!fFilter.include(data)) {
			return;
		}
		super.notifyAdded(context, data);
	}

	@Override
	protected void notifyRemoved(C context, D data) {
		if (!fFilter.include(data)) {
			return;
		}
		super.notifyRemoved(context, data);
	}

	@Override
	public void dispose() {
		fBaseContentListener.remove();
		fBaseContentProvider.dispose();
		super.dispose();
	}

	@Override
	public boolean exists(C context) {
		// This reports whether the base context exists, whether or not any of its data passes the
		// filter.
		return fBaseContentProvider.exists(context);
	}

}
