/*
 * Lets a provider keyed by contexts of type B be used with contexts of type C. getContent converts
 * the C context to B before asking the base, and change events from the base have their B context
 * converted back to C. A null result from either conversion means there is no counterpart, and the
 * request or event is dropped.
 */
package ch.dalbenex.environment.contentprovider.convert;

import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.Collections;

import javax.annotation.CheckForNull;

/**
 * Content provider that maps its contexts to the contexts of a base provider and back
 */
public abstract class AbstractConvertingContentProvider<C, B, D> implements IContentProvider<C, D> {

	/**
	 * The base provider is owned by this wrapper, since dispose disposes it.
	 */
	protected IContentProvider<B, D> fBaseProvider;

	public AbstractConvertingContentProvider(IContentProvider<B, D> baseProvider) {
		fBaseProvider = baseProvider;
	}

	@Override
	public IListenerHandle addContentChangeListener(final IContentChangeListener<? super C, ? super D> listener) {
		// The returned handle belongs to the base provider, so removing it unregisters the
		// wrapping listener.
		return fBaseProvider.addContentChangeListener(new IContentChangeListener<B, D>() {

			@Override
			public void dataAdded(B context, D data) {
				C convertedContext = convertFromBase(context);
				// Events whose base context has no C counterpart never reach the listener.
				if(convertedContext == null) {
					return;
				}
				listener.dataAdded(convertedContext, data);
			}

			@Override
			public void dataRemoved(B context, D data) {
				C convertedContext = convertFromBase(context);
				if(convertedContext == null){
					return;
				}
				listener.dataRemoved(convertedContext, data);
			}

		});
	}

	@Override
	public Iterable<D> getContent(C context) {
		B baseContext = convertToBase(context);
		if(baseContext == null){
			// Without a base context, the base is not queried and an empty list is returned.
			return Collections.emptyList();
		}
		return fBaseProvider.getContent(baseContext);
	}

	@CheckForNull
	protected abstract  B convertToBase(C context);

	@CheckForNull
	protected abstract C convertFromBase(B baseContext);

	@Override
	public void dispose() {
		fBaseProvider.dispose();
	}
}
