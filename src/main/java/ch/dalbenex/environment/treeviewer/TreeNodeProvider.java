/*
 * Builds and runs a lazily expanded tree model. Each TreeNodeProvider turns a parent tree node
 * into child nodes by asking a content provider for the content of the parent's element. It then
 * forwards later content additions and removals both to an asynchronous viewer manipulator and to
 * its own change listeners. The builder classes describe the tree's shape up front; finish walks
 * them, creates one TreeNodeProvider per SubTreeBuilder, combines siblings into a compound
 * provider and links each provider to its children through a parent context. A provider forwards
 * change events only for parent elements it has already been asked about, tracked in a map from
 * element to parent node that its parent context prunes on removal.
 */
package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.environment.contentprovider.ContentRoot;
import ch.dalbenex.environment.treeviewer.imageprovider.ITreeImageProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.ITreeLabelProvider;
import ch.dalbenex.ui.widget.contentprovider.IContentChangeListener;
import ch.dalbenex.ui.widget.contentprovider.IContentProvider;
import ch.dalbenex.ui.widget.viewer.IAsyncViewerManipulator;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.IObjectHandler;
import ch.dalbenex.util.IReference;
import ch.dalbenex.util.NoResult;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.Reference;
import ch.dalbenex.util.collection.HashMap;
import ch.dalbenex.util.collection.IMap;
import ch.dalbenex.util.listener.IListenerHandle;
import ch.dalbenex.util.listener.ListenerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.eclipse.swt.graphics.Image;

@SuppressWarnings("javadoc")
public class TreeNodeProvider<C, E> implements INavigableTreeNodeProvider<C,E> {

	/**
	 * Fluent surface shared by every builder that can hold children of context type C; the
	 * IReference overloads read the reference once, at the time of the call, so it must already be
	 * set by then.
	 */
	public static interface ITreeContainer<C> {
		ITreeContainer<C> addSubTree(final SubTreeBuilder<? super C, ?> subTree);
		ITreeContainer<C> addSubTree(final IReference<? extends SubTreeBuilder<? super C, ?>> subTree);
		<E> ITreeContainer<C> addSubTree(final IContentProvider<C, E> contentProvider, final ITreeLabelProvider<E> labelProvider, final ITreeImageProvider<E> imageProvider);

		ITreeContainer<C> addSubTreeRecursive(final IContentProvider<C, C> contentProvider, final ITreeLabelProvider<C> labelProvider, final ITreeImageProvider<C> imageProvider);

		ITreeContainer<C> addSubTrees(final SubTreeContentBuilder<? super C> content);
		ITreeContainer<C> addSubTrees(final IReference<? extends SubTreeContentBuilder<? super C>> subTrees);
	}

	/**
	 * Collects the sub trees and creates the node provider for the children
	 */
	public static abstract class AbstractTreeBuilder <S extends AbstractTreeBuilder<S, D>, D> implements ITreeContainer<D> {
		/**
		 * Flat registration list in insertion order; each entry expands to its builders only when
		 * createChildTreeNodeProvider runs.
		 */
		private final List<ISubTreeBuilderProvider<? super D>> fSubTreeBuilderProviders = new ArrayList<ISubTreeBuilderProvider<? super D>>();

		@Override
		public S addSubTree(final SubTreeBuilder<? super D, ?> subTree) {
			fSubTreeBuilderProviders.add(subTree.asProvider());
			return getSelf();
		}

		@Override
		public S addSubTree(final IReference<? extends SubTreeBuilder<? super D, ?>> subTree) {
			SubTreeBuilder<? super D, ?> subTreeBuilder = subTree.get();
			subTreeBuilder = ObjectUtil.checkForNull(subTreeBuilder);
			fSubTreeBuilderProviders.add(subTreeBuilder.asProvider());
			return getSelf();
		}

		@Override
		public <E> S addSubTree(final IContentProvider<D, E> contentProvider, final ITreeLabelProvider<E> labelProvider, final ITreeImageProvider<E> imageProvider) {
			return addSubTree(SubTreeBuilder.create(contentProvider, labelProvider, imageProvider));
		}

		@Override
		public S addSubTreeRecursive(
				final IContentProvider<D, D> contentProvider,
				final ITreeLabelProvider<D> labelProvider,
				final ITreeImageProvider<D> imageProvider) {
			return addSubTree(SubTreeBuilder.createRecursive(contentProvider, labelProvider, imageProvider));
		}

		@Override
		public S addSubTrees(final SubTreeContentBuilder<? super D> subTree) {
			fSubTreeBuilderProviders.add(subTree.asProvider());
			return getSelf();
		}

		@Override
		public S addSubTrees(final IReference<? extends SubTreeContentBuilder<? super D>> subTrees) {
			SubTreeContentBuilder<? super D> subTreeContentBuilder = subTrees.get();
			subTreeContentBuilder = ObjectUtil.checkForNull(subTreeContentBuilder);
			fSubTreeBuilderProviders.add(subTreeContentBuilder.asProvider());
			return getSelf();
		}

		/**
		 * Returns the concrete builder type so chained calls keep access to subclass methods such
		 * as finish.
		 */
		abstract protected S getSelf();

		/**
		 * Flattens all registered providers into one builder list and picks a node provider by its
		 * size: none gives an EmptyTreeNodeProvider, one is returned as is without a wrapper, and
		 * two or more go into a CompoundProvider in registration order. For example, two
		 * addSubTree calls yield a compound holding their two providers. Each builder's provider
		 * is created against the same parentContext and entered in context2Provider.
		 */
		protected ITreeNodeProvider<? super D, ?> createChildTreeNodeProvider(
				final IParentContext<D> parentContext,
				final IMap<IContentProvider<?, ?>, INavigableTreeNodeProvider<?, ?>> context2Provider) {

			final ArrayList<SubTreeBuilder<? super D, ?>> subTreeBuilders = new ArrayList<SubTreeBuilder<? super D, ?>>();
			for (final ISubTreeBuilderProvider<? super D> subTreeBuilderProvider: fSubTreeBuilderProviders) {
				subTreeBuilders.addAll(subTreeBuilderProvider.getSubTreeBuilders());
			}
			switch (subTreeBuilders.size()) {
			case 0:
				return new EmptyTreeNodeProvider<D>();
			case 1:
				return subTreeBuilders.get(0).getTreeNodeProvider(parentContext, context2Provider);
			default:
				// The compound takes the viewer manipulator of the same parent context its members
				// use.
				final CompoundProvider<D, Object> compoundTreeNodeProvider = new CompoundProvider<D, Object>(parentContext.getViewerManipulator());
				fillCompoundTreeNodeProvider(subTreeBuilders, parentContext, compoundTreeNodeProvider, context2Provider);
				return compoundTreeNodeProvider;
			}
		}

		private static <D> void fillCompoundTreeNodeProvider(
				final Iterable<? extends SubTreeBuilder<? super D, ?>> subTreeBuilders,
				final IParentContext<D> parentContext,
				final CompoundProvider<D, Object> compoundTreeNodeProvider,
				final IMap<IContentProvider<?, ?>, INavigableTreeNodeProvider<?, ?>> context2Provider) {
			for (final SubTreeBuilder<? super D, ?> subTreeBuilder: subTreeBuilders) {
				compoundTreeNodeProvider.addTreeNodeProvider(subTreeBuilder.getTreeNodeProvider(parentContext, context2Provider));
			}
		}
	}

	/**
	 * Builder for the top of the tree: finish creates a ContentRootProvider and hangs the
	 * configured subtrees below it.
	 */
	public static class RootTreeBuilder extends AbstractTreeBuilder<RootTreeBuilder, ContentRoot> {
		private final IAsyncViewerManipulator<? super ITreeNode<?>> fViewerManipulator;

		public RootTreeBuilder(final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator) {
			fViewerManipulator = viewerManipulator;
		}

		public ITreeNodeProvider<ContentRoot, ContentRoot> finish() {
			// The map filled here is dropped; use the other overload to read back which node
			// provider serves which content provider.
			return finish(new HashMap<IContentProvider<?, ?>, INavigableTreeNodeProvider<?, ?>>());
		}

		public ITreeNodeProvider<ContentRoot, ContentRoot> finish(final IMap<IContentProvider<?, ?>, INavigableTreeNodeProvider<?, ?>> context2Provider) {
			final ContentRootProvider contentRootProvider = new ContentRootProvider(fViewerManipulator);
			// The children's parent context wraps contentRootProvider, so they learn of root-level
			// removals through its node change listeners.
			contentRootProvider.setChildProvider(createChildTreeNodeProvider(TreeNodeProviderParentContext.create(contentRootProvider), context2Provider));
			return contentRootProvider;
		}

		@Override
		protected RootTreeBuilder getSelf() {
			return this;
		}
	}

	/**
	 * Builder whose top-level contexts come straight from a content provider rather than from a
	 * node provider.
	 */
	public static class ContentProviderTreeBuilder<C> extends AbstractTreeBuilder<ContentProviderTreeBuilder<C>, C> {
		private final IAsyncViewerManipulator<? super ITreeNode<?>> fViewerManipulator;
		private final IContentProvider<?, C> fRootProvider;

		public ContentProviderTreeBuilder(
				final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator,
				final IContentProvider<?, C> rootProvider) {
			fViewerManipulator = viewerManipulator;
			fRootProvider = rootProvider;
		}

		public ITreeNodeProvider<? super C, ?> finish() {
			return finish(new HashMap<IContentProvider<?, ?>, INavigableTreeNodeProvider<?, ?>>());
		}

		public ITreeNodeProvider<? super C, ?> finish(final HashMap<IContentProvider<?, ?>, INavigableTreeNodeProvider<?, ?>> context2Provider) {
			// Returns the child provider itself; removals of top-level elements reach it through
			// the root content provider's own listeners.
			return createChildTreeNodeProvider(ContentProviderParentContext.create(fViewerManipulator, fRootProvider), context2Provider);
		}

		@Override
		protected ContentProviderTreeBuilder<C> getSelf() {
			return this;
		}
	}

	/**
	 * Groups sibling subtrees so they can be registered with a single addSubTrees call or shared
	 * by reference.
	 */
	public static class SubTreeContentBuilder<C> {
		final List<ISubTreeBuilderProvider<C>> fSubTreeBuilderProviders = new ArrayList<ISubTreeBuilderProvider<C>>();
		/**
		 * One provider instance per group, handed out by asProvider.
		 */
		private final ISubTreeBuilderProvider<C> fProvider = new SubTreeContentBuilderProvider<C>(this);

		public SubTreeContentBuilder() {
		}

		public SubTreeContentBuilder(final SubTreeBuilder<C, ?> subTree) {
			this();
			fSubTreeBuilderProviders.add(subTree.asProvider());
		}

		protected ISubTreeBuilderProvider<C> asProvider() {
			return fProvider;
		}

		public SubTreeContentBuilder<C> addSibling(final SubTreeBuilder<C, ?> subTree) {
			fSubTreeBuilderProviders.add(subTree.asProvider());
			return this;
		}

		public <D> SubTreeContentBuilder<C> addSibling(
				final IContentProvider<C, D> contentProvider,
				final ITreeLabelProvider<D> labelProvider,
				final ITreeImageProvider<D> imageProvider) {
			return addSibling(SubTreeBuilder.create(contentProvider, labelProvider, imageProvider));
		}

		public SubTreeContentBuilder<C> addSiblingRecursive(
				final IContentProvider<C, C> contentProvider,
				final ITreeLabelProvider<C> labelProvider,
				final ITreeImageProvider<C> imageProvider) {
			return addSibling(SubTreeBuilder.createRecursive(contentProvider, labelProvider, imageProvider));
 		}

		public SubTreeContentBuilder<C> addSiblings(final SubTreeContentBuilder<C> content) {
			fSubTreeBuilderProviders.add(content.asProvider());
			return this;
		}

		/**
		 * Publishes the still empty builder into the reference before any sibling is added, so
		 * other code can name it through addSubTrees(IReference) while it is being filled.
		 */
		public static <D> SubTreeContentBuilder<D> create(final Reference<SubTreeContentBuilder<D>> content) {
			final SubTreeContentBuilder<D> result = new SubTreeContentBuilder<D>();
			content.set(result);
			return result;
		}
	}

	/**
	 * One level of the tree: a content provider mapping a context C to elements D, their label and
	 * image providers, and nested subtrees of D.
	 */
	public static class SubTreeBuilder<C, D> extends AbstractTreeBuilder<SubTreeBuilder<C, D>, D> {
		/**
		 * Presents this builder as a one-element list, so it flattens the same way as a sibling
		 * group.
		 */
		private final ISubTreeBuilderProvider<C> fProvider = new ISubTreeBuilderProvider<C>() {
			final private List fBuilderList = Collections.singletonList(SubTreeBuilder.this);
			@SuppressWarnings("unchecked")
			@Override
			public List<SubTreeBuilder<C, ?>> getSubTreeBuilders() {
				return fBuilderList;
			}
		};
		private final IContentProvider<C, D> fContentProvider;
		private final ITreeLabelProvider<D> fLabelProvider;
		private final ITreeImageProvider<D> fImageProvider;

		/**
		 * Cached provider: set on the first getTreeNodeProvider call and returned unchanged
		 * afterwards, whatever arguments later calls pass.
		 */
		@CheckForNull
		private TreeNodeProvider<C,D> fTreeNodeProvider;

		/**
		 * Optional callback told about the provider once it has been built.
		 */
		@CheckForNull
		private IObjectHandler<INavigableTreeNodeProvider<C, D>, NoResult> fCatchTreeNodeProvider;

		protected SubTreeBuilder(
				final IContentProvider<C, D> contentProvider,
				final ITreeLabelProvider<D> labelProvider,
				final ITreeImageProvider<D> imageProvider) {
			super();

			fContentProvider = contentProvider;
			fLabelProvider = labelProvider;
			fImageProvider = imageProvider;
		}

		public static <C, D> SubTreeBuilder<C, D> create(
				final IContentProvider<C, D> contentProvider,
				final ITreeLabelProvider<D> labelProvider,
				final ITreeImageProvider<D> imageProvider) {
			return new SubTreeBuilder<C, D>(contentProvider, labelProvider, imageProvider);

		}

		public static <C, D> SubTreeBuilder<C, D> create(
				final IContentProvider<C, D> contentProvider,
				final ITreeLabelProvider<D> labelProvider,
				final ITreeImageProvider<D> imageProvider,
				final Reference<SubTreeBuilder<C, ?>> reference) {
			// The stored reference lets other builders refer to this one through the IReference
			// overloads.
			final SubTreeBuilder<C, D> subTreeBuilder = create(contentProvider, labelProvider, imageProvider);
			@SuppressWarnings("unchecked")
			final Reference<SubTreeBuilder<C, ?>> subTreeBuilderReference = reference;
			subTreeBuilderReference.set(subTreeBuilder);
			return subTreeBuilder;
		}

		/**
		 * Registers the builder as its own subtree, so each element's children come from the same
		 * content provider again; the cache in getTreeNodeProvider keeps this from building
		 * providers without end.
		 */
		public static <C> SubTreeBuilder<C, C> createRecursive(
				final IContentProvider<C, C> contentProvider,
				final ITreeLabelProvider<C> labelProvider,
				final ITreeImageProvider<C> imageProvider) {
			final SubTreeBuilder<C, C> builder = create(contentProvider, labelProvider, imageProvider);
			builder.addSubTree(builder);
			return builder;
		}

		protected ITreeNodeProvider<C, D> getTreeNodeProvider(
				final IParentContext<? extends C> parentContext,
				final IMap<IContentProvider<?, ?>, INavigableTreeNodeProvider<?, ?>> context2Provider) {
			if (null != fTreeNodeProvider) {
				return fTreeNodeProvider;
			}
			// The provider is cached before its children are built, so a recursive self-reference
			// met inside createChildTreeNodeProvider returns this same instance. For a recursive
			// subtree without siblings, setChildProvider then receives the provider itself and
			// marks it not owned.
			fTreeNodeProvider = new TreeNodeProvider<C, D>(parentContext, fContentProvider, fLabelProvider, fImageProvider);
			// Entered before the children are built, so nested builders already find this entry in
			// the map.
			context2Provider.put(fContentProvider, fTreeNodeProvider);
			fTreeNodeProvider.setChildProvider(createChildTreeNodeProvider(TreeNodeProviderParentContext.create(fTreeNodeProvider), context2Provider));
			// Fires only on the build that creates the provider; a handler installed after that
			// build is never invoked.
			if (null != fCatchTreeNodeProvider) {
				fCatchTreeNodeProvider.handleObject(fTreeNodeProvider);
			}
			return fTreeNodeProvider;
		}

		/**
		 * Despite the name, only stores the callback and returns the builder for chaining.
		 */
		public SubTreeBuilder<C, D> getTreeNodeProvider(final IObjectHandler<INavigableTreeNodeProvider<C, D>, NoResult> catchTreeNodeProvider) {
			fCatchTreeNodeProvider = catchTreeNodeProvider;
			return this;
		}

		protected ISubTreeBuilderProvider<C> asProvider() {
			return fProvider;
		}

		@Override
		protected SubTreeBuilder<C, D> getSelf() {
			return this;
		}
	}

	/**
	 * Common view of single builders and sibling groups as a list of builders.
	 */
	interface ISubTreeBuilderProvider <C> {
		List<SubTreeBuilder<C, ?>> getSubTreeBuilders();
	}

	/**
	 * Parent node last seen for each context element, filled by getChildren and getChild and read
	 * by the content listener; events for contexts missing here are dropped.
	 */
	private final IMap<C, ITreeNode<? extends C>> fContext2ParentMap = new HashMap<C, ITreeNode<? extends C>>();
	private final ListenerList<ITreeNodeChangeListener<E>> fListenerList = new ListenerList<ITreeNodeChangeListener<E>>();
	private final IParentContext<? extends C> fParent;
	/**
	 * Replaceable through setTreeNodeFactory; a new factory affects only nodes created after the
	 * call.
	 */
	private ITreeNodeFactory<? super E> fTreeNodeFactory = TreeNode.DEFAULT_FACTORY;
	private final IContentProvider<C, E> fContentProvider;
	private final ITreeLabelProvider<E> fLabelProvider;
	private final ITreeImageProvider<E> fImageProvider;
	private final IAsyncViewerManipulator<? super ITreeNode<?>> fViewerManipulator;
	@Nullable
	private IListenerHandle fParentNodeListenerHandle;
	@Nullable
	private IListenerHandle fContentProviderListenerHandle;
	/**
	 * Set once after construction and null until then; createTreeNode hands its current value to
	 * the factory, so it must be set before nodes are created.
	 */
	private ITreeNodeProvider<? super E, ?> fChildProvider;
	/**
	 * Tells dispose whether to dispose the child provider too; false when the child is this
	 * provider.
	 */
	private boolean fChildProviderOwned = false;
	private boolean fDisposed = false;


	protected TreeNodeProvider(
			final ITreeNodeProvider<?, C> parent,
			final IContentProvider<C, E> contentProvider,
			final ITreeLabelProvider<E> labelProvider,
			final ITreeImageProvider<E> imageProvider) {
		this(TreeNodeProviderParentContext.<C>create(parent), contentProvider, labelProvider, imageProvider);
	}

	protected TreeNodeProvider(
			final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator,
			final IContentProvider<?, C> parent,
			final IContentProvider<C, E> contentProvider,
			final ITreeLabelProvider<E> labelProvider,
			final ITreeImageProvider<E> imageProvider) {
		this(ContentProviderParentContext.<C>create(viewerManipulator, parent), contentProvider, labelProvider, imageProvider);
	}

	protected TreeNodeProvider(
			final IParentContext<? extends C> parent,
			final IContentProvider<C, E> contentProvider,
			final ITreeLabelProvider<E> labelProvider,
			final ITreeImageProvider<E> imageProvider) {
		Assert.assertNotNull(contentProvider);
		Assert.assertNotNull(labelProvider);
		Assert.assertNotNull(imageProvider);

		fParent = parent;
		fContentProvider = contentProvider;
		// Taken from the parent context; for a TreeNodeProviderParentContext this is the parent
		// provider's own manipulator, so the one given to the builder passes down the chain.
		fViewerManipulator = parent.getViewerManipulator();
		fLabelProvider = labelProvider;
		fLabelProvider.setNodeProvider(this);
		fImageProvider = imageProvider;
		fImageProvider.setNodeProvider(this);
		// Listeners are registered in the constructor, but nothing is forwarded until getChildren
		// or getChild has recorded a parent node.
		setUpContentProviderListener();
		createParentListener();
	}

	/**
	 * Removal of a parent element drops its stored node, so later content changes under that
	 * element are no longer turned into nodes.
	 */
	private void createParentListener() {
		fParentNodeListenerHandle = fParent.addContextListener(new IContentChangeListener<Object, C>() {
			@Override
			public void dataAdded(final Object context, final C data) {
				// ignore
			}

			@Override
			public void dataRemoved(final Object context, final C data) {
				// forget the parent node, so no further changes are forwarded for it
				fContext2ParentMap.remove(data);
			}
		});
	}

	private void setUpContentProviderListener() {
		// notify if something changes
		fContentProviderListenerHandle = fContentProvider.addContentChangeListener(new IContentChangeListener<C, E>() {
			@Override
			public void dataAdded(final C context, final E dataAdded) {
				// Only contexts expanded through getChildren or getChild have a known parent node;
				// events for any other context are skipped.
				if (!fContext2ParentMap.containsKey(context)) {
					return;
				}
				final ITreeNode<?> parentNode = fContext2ParentMap.get(context);
				final ITreeNode<E> newNode = createTreeNode(parentNode, dataAdded);
				notifyNodeAdded(newNode);
			}

			@Override
			public void dataRemoved(final C context, final E dataRemoved) {
				if (!fContext2ParentMap.containsKey(context)) {
					return;
				}
				final ITreeNode<?> parentNode = fContext2ParentMap.get(context);
				// A new node for the removed element under the same parent is built and handed to
				// the viewer and to the listeners as the removed one.
				final ITreeNode<E> removedNode = createTreeNode(parentNode, dataRemoved);
				notifyNodeRemoved(removedNode);
			}
		});
	}

	private ITreeNode<E> createTreeNode(@CheckForNull final ITreeNode<?> parentNode, final E element) {
		return fTreeNodeFactory.createTreeNode(parentNode, element, fChildProvider, fLabelProvider, fImageProvider);
	}

	/**
	 * The viewer is updated before the listeners run; the listeners include child providers'
	 * parent contexts registered through TreeNodeProviderParentContext.
	 */
	private void notifyNodeAdded(final ITreeNode<E> newNode) {
		fViewerManipulator.add(newNode);
		for (final ITreeNodeChangeListener<E> listener: fListenerList) {
			listener.childAdded(newNode);
		}
	}

	private void notifyNodeRemoved(final ITreeNode<E> removedNode) {
		fViewerManipulator.remove(removedNode);
		for (final ITreeNodeChangeListener<E> listener: fListenerList) {
			listener.childRemoved(removedNode);
		}
	}

	@Override
	public List<ITreeNode<? extends E>> getChildren(final ITreeNode<? extends C> parent) {
		final C element = parent.getElement();
		if (!fContentProvider.exists(element)) {
			return Collections.emptyList();
		}
		fContext2ParentMap.put(element, parent);
		final Iterable<E> newChildren = fContentProvider.getContent(element);

		return createTreeNodes(parent, newChildren);
	}

	@Override
	@CheckForNull
	public ITreeNode<? extends E> getChild(final ITreeNode<? extends C> parent, final E childElement) {
		final C parentElement = parent.getElement();
		if (!exists(parentElement, childElement)) {
			return null;
		}
		fContext2ParentMap.put(parentElement, parent);
		return createTreeNode(parent, childElement);
	}

	private boolean exists(final C context, final E child) {
		return true;
	}

	private List<ITreeNode<? extends E>> createTreeNodes(final ITreeNode<?> parent, final Iterable<E> newChildren) {
		final ArrayList<ITreeNode<? extends E>> result = new ArrayList<ITreeNode<? extends E>>();
		for (final E data: newChildren) {
			result.add(createTreeNode(parent, data));
		}
		return result;
	}

	@Override
	public IListenerHandle addTreeNodeChangeListener(final ITreeNodeChangeListener<E> listener) {
		return fListenerList.add(listener);
	}

	@Override
	public void setChildProvider(final ITreeNodeProvider<? super E, ?> childProvider) {
		// The child counts as owned unless it is this provider, which happens for a recursive
		// subtree that has no siblings.
		setChildProvider(childProvider, this != childProvider);
	}

	@Override
	public void setChildProvider(final ITreeNodeProvider<? super E, ?> childProvider, final boolean owned) {
		// A second call fails this assertion, so the child provider can be set only once.
		Assert.assertNull("children provider already set", fChildProvider);
		fChildProvider = childProvider;
		fChildProviderOwned = owned;
	}

	public void setTreeNodeFactory(final ITreeNodeFactory<? super E> treeNodeFactory) {
		fTreeNodeFactory = treeNodeFactory;
	}

	/**
	 * remove listeners and dispose the providers
	 */
	@Override
	public void dispose() {
		// The flag makes repeated calls no-ops. Listener handles are removed first, so no change
		// event reaches this provider while its collaborators are disposed; the child provider is
		// disposed only when owned.
		if (fDisposed) {
			return;
		}
		fDisposed = true;
		fContentProviderListenerHandle.remove();
		fParentNodeListenerHandle.remove();
		fContentProvider.dispose();
		if (fChildProviderOwned) {
			fChildProvider.dispose();
		}
		fLabelProvider.dispose();
		fImageProvider.dispose();

		fContentProviderListenerHandle = null;
		fParentNodeListenerHandle = null;
	}

	@Override
	public IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator() {
		return fViewerManipulator;
	}

	@Override
	public void assertHierarchyComplete(final Set<ITreeNodeProvider<?, ?>> decycle) {
		// Every provider reached through child links needs a child provider; decycle records
		// visited providers, so one reached again, as with a recursive subtree, ends the walk
		// instead of looping.
		Assert.assertNotNull("missing endRecursive() or endEmpty()", fChildProvider);
		if (!decycle.add(this)) {
			/*
			 * recursion is ok
			 */
			return;
		}
		fChildProvider.assertHierarchyComplete(decycle);
	}

	/**
	 * Parent context backed by a node provider: changes to parent elements arrive through that
	 * provider's node change listeners, adapted by TreeNodeToContentChangeListener.
	 */
	public static class TreeNodeProviderParentContext<C> implements IParentContext<C> {
		private final ITreeNodeProvider<?, C> fProvider;

		public TreeNodeProviderParentContext(final ITreeNodeProvider<?, C> provider) {
			fProvider = provider;
		}

		@Override
		public IListenerHandle addContextListener(final IContentChangeListener<Object, ? super C> listener) {
			return fProvider.addTreeNodeChangeListener(new TreeNodeToContentChangeListener<C>(listener));
		}

		@Override
		public IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator() {
			return fProvider.getViewerManipulator();
		}

		public static <C> IParentContext<C> create(final ITreeNodeProvider<?, C> parent) {
			return new TreeNodeProviderParentContext<C>(parent);
		}
	}

	/**
	 * Parent context backed directly by a content provider; the viewer manipulator is supplied
	 * separately because the content provider does not carry one.
	 */
	public static class ContentProviderParentContext<C> implements IParentContext<C> {
		private final IAsyncViewerManipulator<? super ITreeNode<?>> fViewerManipulator;
		private final IContentProvider<?, C> fProvider;

		public ContentProviderParentContext(
				final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator,
				final IContentProvider<?, C> provider) {
			fViewerManipulator = viewerManipulator;
			fProvider = provider;
		}

		@Override
		public IListenerHandle addContextListener(final IContentChangeListener<Object, ? super C> listener) {
			return fProvider.addContentChangeListener(listener);
		}

		@Override
		public IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator() {
			return fViewerManipulator;
		}

		public static <C> IParentContext<C> create(final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator, final IContentProvider<?, C> parent) {
			return new ContentProviderParentContext<C>(viewerManipulator, parent);
		}
	}

	/**
	 * Fixed node for ContentRoot.ROOT, labelled "Root", with no image, parent or adapter.
	 */
	public static final ITreeNode<ContentRoot> CONTENT_ROOT_NODE = new ITreeNode<ContentRoot>() {

		@Override
		public List<? extends ITreeNode<?>> getChildren() {
			return Collections.singletonList(this);
		}

		@Override
		public ContentRoot getElement() {
			return ContentRoot.ROOT;
		}

		@Override
		public Image getImage() {
			return null;
		}

		@Override
		public String getLabel() {
			return "Root";
		}

		@Override
		public ITreeNode<?> getParent() {
			return null;
		}

		@Override
		public Object getAdapter(final Class adapter) {
			return null;
		}
	};

	/**
	 * Starts a builder whose tree hangs below ContentRoot; call finish once all subtrees have been
	 * added.
	 */
	public static RootTreeBuilder setUpForRoot(final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator) {
		return new RootTreeBuilder(viewerManipulator);
	}

	/**
	 * Starts a builder whose top-level contexts are the elements supplied by rootContent.
	 */
	public static <C> ContentProviderTreeBuilder<C> setUp(
			final IAsyncViewerManipulator<? super ITreeNode<?>> viewerManipulator,
			final IContentProvider<?, C> rootContent) {
		return new ContentProviderTreeBuilder<C>(viewerManipulator, rootContent);
	}

	/**
	 * Source of a provider's viewer manipulator and of change notices for its context elements;
	 * TreeNodeProvider acts only on dataRemoved.
	 */
	static public interface IParentContext<C> {
		IAsyncViewerManipulator<? super ITreeNode<?>> getViewerManipulator();
		IListenerHandle addContextListener(IContentChangeListener<Object, ? super C> listener);
	}


}
