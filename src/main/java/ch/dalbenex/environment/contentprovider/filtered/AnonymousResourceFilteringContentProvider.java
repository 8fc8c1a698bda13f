/*
 * Wraps a provider of PackagedResources and hides those whose node has no name in the global
 * session, unless filtering is disabled. Every element seen through getContent or a base add event
 * is recorded with its context under its node, in fIncluded if it passes the name filter and in
 * fExcluded otherwise. When a node's name changes, validateNode moves its entries between the two
 * maps and emits add or remove events, so listeners follow the element's visibility. setDisabled
 * reruns that check. Entries are dropped once their resource is disposed and no package holds it.
 */
package ch.dalbenex.environment.contentprovider.filtered;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IResourceListener;
import ch.dalbenex.core.listener.IResourceNameObserver;
import ch.dalbenex.core.listener.SimpleNameChangeListener;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.core.util.Convert;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.contentprovider.AbstractContentProvider;
import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;
import ch.dalbenex.util.collection.MultiMapUnOrdered;
import ch.dalbenex.util.convert.IConverter;
import ch.dalbenex.util.filter.ConvertingFilter;
import ch.dalbenex.util.filter.FilteredIterable;
import ch.dalbenex.util.filter.IFilter;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ISwitch;

import java.util.Iterator;

/**
 * ContentProvider that filters all anonymous resources. Please be aware that you must pass in a IContentProvider that provides {@link PackagedResource}s
 */
public final class AnonymousResourceFilteringContentProvider<C> extends AbstractContentProvider<C, PackagedResource> {

	/**
	 * Pairs a context with its data, so the same resource shown under two contexts is tracked as
	 * two entries; equality and hashing use both fields.
	 */
	private static final class ContextElementInfo<C, D> {

		private final C fContext;
		private final D fData;

		public ContextElementInfo(C context, D data) {
			fContext = context;
			fData = data;
		}

		public C getContext() {
			return fContext;
		}

		public D getData() {
			return fData;
		}

		@Override
		public int hashCode() {
			// The hash is built from both fields, so equal pairs hash equally as equals requires.
			return 31 * fContext.hashCode() + fData.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final ContextElementInfo<?, ?> other = (ContextElementInfo<?, ?>) obj;
			if (!fContext.equals(other.fContext))
				return false;
			if (!fData.equals(other.fData))
				return false;
			return true;
		}
	}

	/**
	 * Node to pairs that are currently visible to listeners.
	 */
	private final MultiMapUnOrdered<INode, ContextElementInfo<C, PackagedResource>> fIncluded;
	/**
	 * Node to pairs that are hidden because their node failed the name filter.
	 */
	private final MultiMapUnOrdered<INode, ContextElementInfo<C, PackagedResource>> fExcluded;
	private final IContentProvider<C, PackagedResource> fBaseContentProvider;
	private final IFilter<INode> fNamedResourceFilter;
	private final IConverter<PackagedResource, INode> fConvertToINode;
	private final IListenerHandle fBaseContentListener;
	private final IListenerHandle fResourceListener;
	private final IListenerHandle fNameChangeListenerHandle;

	/**
	 * While true, the name filter admits every node.
	 */
	private boolean fIsDisabled;

	/**
	 * isEnabled reports the disabled flag, so setEnabled(true) turns name filtering off.
	 */
	private ISwitch fDisabledSwitch;


	public AnonymousResourceFilteringContentProvider(IContentProvider<C, PackagedResource> baseContentProvider) {
		this(baseContentProvider, EnvironmentPlugin.getGuiSessionProvider(false).getReadSessionGlobal(), EnvironmentPlugin.getResourceNameObserver());
	}

	public AnonymousResourceFilteringContentProvider(IContentProvider<C, PackagedResource> baseContentProvider, final IReadSession globalSession,
			final IResourceNameObserver resourceNameObserver) {
		this.fIncluded = new MultiMapUnOrdered<>();
		this.fExcluded = new MultiMapUnOrdered<>();
		fBaseContentProvider = baseContentProvider;
		fConvertToINode = createNodeConverter();
		fNamedResourceFilter = createNamedResourceFilter(globalSession);
		// A rename can make a node named or unnamed, so its entries are checked again.
		fNameChangeListenerHandle = resourceNameObserver.addNameChangeListener(new SimpleNameChangeListener() {
			@Override
			public void notifyNameChanged(INode resource) {
				validateNode(resource);
			}
		});
		// The maps and the filter are created before these listeners are registered, because the
		// callbacks use them.
		fBaseContentListener = addBaseContentListener();
		fResourceListener = addResourceListener(globalSession);
		fDisabledSwitch = new ISwitch() {
			@Override
			public boolean isEnabled() {
				return AnonymousResourceFilteringContentProvider.this.isDisabled();
			}

			@Override
			public void setEnabled(boolean state) {
				AnonymousResourceFilteringContentProvider.this.setDisabled(state);
			}
		};
	}

	private IListenerHandle addResourceListener(final IReadSession globalSession) {
		return globalSession.addResourceListener(new IResourceListener.Stub(){
			@Override
			public void disposed(ch.dalbenex.core.Package pkg, INode resource) {
				// A resource that is still in some package keeps its entries.
				if (!Select.packages(globalSession, resource).isEmpty()) {
			    	return;
				  }
				// Every pair under this node is dropped from both maps, and no remove event is
				// sent.
				fIncluded.remove(resource);
				fExcluded.remove(resource);

			}
		});
	}

	public static <C> AnonymousResourceFilteringContentProvider<C> create(IContentProvider<C, PackagedResource> baseContentProvider) {
		return new AnonymousResourceFilteringContentProvider<>(baseContentProvider);
	}


	private static IConverter<PackagedResource, INode> createNodeConverter() {
		return Convert.extractNodes();
	}

	private IFilter<INode> createNamedResourceFilter(final IReadSession globalSession) {
		return new IFilter<INode>() {
			@Override
			public boolean include(INode element) {
				// A node is rejected only when filtering is on and the node has no name.
				if (!fIsDisabled && !Select.hasName(globalSession, element)) {
					return false;
				}
				return true;
			}
		};
	}

	private IListenerHandle addBaseContentListener() {
		return fBaseContentProvider.addContentChangeListener(new IContentChangeListener<C, PackagedResource>() {
			@Override
			public void dataAdded(C context, PackagedResource data) {
				final ContextElementInfo<C, PackagedResource> contextElementInfo = new ContextElementInfo<>(
						context, data);
				// A named element is recorded and forwarded; an unnamed one is recorded silently,
				// so a later rename can still reveal it.
				if (hasName(fConvertToINode.convert(data))) {
					fIncluded.put(data.getResource(), contextElementInfo);
					notifyAdded(context, data);
				} else {
					fExcluded.put(data.getResource(), contextElementInfo);
				}
			}

			@Override
			public void dataRemoved(C context, PackagedResource data) {
				final ContextElementInfo<C, PackagedResource> contextElementInfo = new ContextElementInfo<>(context, data);
				// A remove event is sent only if the pair was visible, and the pair is also
				// cleared from fExcluded in case it was hidden.
				if (fIncluded.remove(data.getResource(), contextElementInfo)) {
					notifyRemoved(context, data);
				}
				fExcluded.remove(data.getResource(), contextElementInfo);
			}
		});
	}

	private void validateNode(INode node) {
		// A node that now passes the filter has all its hidden pairs moved to fIncluded with an
		// add event each; otherwise all its visible pairs get a remove event and move to
		// fExcluded. For example, a node hidden under contexts A and B that gains a name produces
		// two add events.
		if (hasName(node)) {
			final Iterator<ContextElementInfo<C, PackagedResource>> current = fExcluded.get(node).iterator();
			while (current.hasNext()) {
				final ContextElementInfo<C, PackagedResource> e = current.next();
				fIncluded.put(node, e);
				notifyAdded(e.getContext() ,e.getData());
			}
			fExcluded.remove(node);
		} else {
			final Iterator<ContextElementInfo<C, PackagedResource>> iterator = fIncluded.get(node).iterator();
			while (iterator.hasNext()) {
				final ContextElementInfo<C, PackagedResource> e = iterator.next();
				notifyRemoved(e.getContext(), e.getData());
				fExcluded.put(node, e);
			}
			fIncluded.remove(node);
		}
	}

	public void setDisabled(boolean disabled) {
		fIsDisabled = disabled;
		// Disabling can only reveal elements, so only hidden nodes are checked; enabling can only
		// hide elements, so only visible nodes are checked.
		final MultiMapUnOrdered<INode, ContextElementInfo<C, PackagedResource>> map = fIsDisabled ? fExcluded : fIncluded;
		final Iterator<INode> nodeIterator = map.keySet().iterator();
		while (nodeIterator.hasNext()) {
			final INode node = nodeIterator.next();
			validateNode(node);
		}
	}

	public boolean isDisabled() {
		return fIsDisabled;
	}

	public ISwitch getDisabledSwitch() {
		return fDisabledSwitch;
	}

	@Override
	public Iterable<PackagedResource> getContent(C context) {
		final Iterable<PackagedResource> content = fBaseContentProvider.getContent(context);
		Iterator<PackagedResource> currentContent = content.iterator();
		while (currentContent.hasNext()) {
			final PackagedResource element = currentContent.next();
			// Each base element is recorded in one of the two maps so that later renames can move
			// it.
			if (hasName(element.getResource())) {
				fIncluded.put(fConvertToINode.convert(element),
						new ContextElementInfo<>(context, element));
			} else {
				fExcluded.put(fConvertToINode.convert(element),
						new ContextElementInfo<>(context, element));

			}
		}
		// The base content is returned through the name filter applied to each element's node.
		return new FilteredIterable(content, new ConvertingFilter(fConvertToINode, fNamedResourceFilter));
	}

	@Override
	public void dispose() {
		// Listeners are removed and the base provider is disposed, but the two maps are not
		// cleared.
		fNameChangeListenerHandle.remove();
		fBaseContentListener.remove();
		fBaseContentProvider.dispose();
		fResourceListener.remove();
		super.dispose();
	}

	private boolean hasName(final INode node) {
		// This is true for every node while filtering is disabled, not only for named ones.
		return fNamedResourceFilter.include(node);
	}

	@Override
	public boolean exists(C context) {
		return fBaseContentProvider.exists(context);
	}
}
