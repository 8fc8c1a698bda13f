/*
 * Acts as a Project Explorer pipeline extension. Wherever the navigator is about to show, add,
 * refresh or update an IFile that adapts to a named PackagedResource, that file is swapped for the
 * resource, and the resource's parent is the file's folder. The provider contributes no elements
 * of its own. init registers listeners on the global read session that refresh the containers of
 * packages in which nodes were created or disposed, and the projects of resource scopes that were
 * added or removed. inputChanged supplies the viewer these refreshes go to, and dispose removes
 * the listeners. The nested adapter factory and action provider map resource rows back to files so
 * that file actions work on them.
 */
package ch.dalbenex.environment.navigator;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.listener.IStructureListener;
import ch.dalbenex.core.patch.ISimplePatchVisitor;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.session.IReadSession;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.collection.immutable.IImmutableUnOrderedSet;
import ch.dalbenex.util.listener.CompoundListenerHandle;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jdt.ui.actions.IJavaEditorActionDefinitionIds;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.DeleteResourceAction;
import org.eclipse.ui.actions.OpenFileAction;
import org.eclipse.ui.actions.RenameResourceAction;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

/**
 * Content of the Project Explorer that shows the Dalbenex resource files held by the model as their
 * {@link PackagedResource}s, so that {@link ProjectLabelProvider} labels them with their model names. The folders of
 * the packages whose root resources the model loads or drops are refreshed.
 */
public class ResourceFileContentProvider implements ICommonContentProvider, IPipelinedTreeContentProvider {

	/**
	 * Shared empty result. Every tree-structure query below returns it, because rows come in only
	 * through the pipeline methods.
	 */
	private static final Object[] NO_CHILDREN = new Object[0];

	/**
	 * Holds IListenerHandle.DUMMY until init registers the listeners, so it is never null when
	 * dispose calls remove.
	 */
	private IListenerHandle fModelListener = IListenerHandle.DUMMY;

	/**
	 * Set by inputChanged. refresh does nothing while this is null or not a StructuredViewer.
	 */
	@CheckForNull
	private Viewer fViewer;

	/** Adapts a resource row to the file it is stored in, so that the file actions of the Project Explorer apply. */
	public static class FileAdapterFactory implements IAdapterFactory {

		@Override
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			// Casts the row to PackagedResource, so it expects resource rows only. Returns null
			// when no file holds the resource, and the same file answers both IFile and IResource.
			return adapterType.cast(ProjectUtil.findFileFor((PackagedResource) adaptableObject));
		}

		@Override
		public Class<?>[] getAdapterList() {
			// Listing both types lets Adapters.adapt reach the file whether IFile or IResource is
			// asked for.
			return new Class<?>[] { IFile.class, IResource.class };
		}
	}

	/**
	 * Gives the resource rows the actions of file rows that the Project Explorer offers only on {@link IResource}s:
	 * open (double-click, Return, F3), delete, rename and properties.
	 */
	public static class FileActionProvider extends CommonActionProvider {

		/**
		 * These four actions are assigned in init, and the fill methods use them, so they rely on
		 * init having run first.
		 */
		private OpenFileAction fOpen;
		private DeleteResourceAction fDelete;
		private RenameResourceAction fRename;
		private PropertyDialogAction fProperties;

		@Override
		public void init(ICommonActionExtensionSite aSite) {
			// The view site is cast to ICommonViewerWorkbenchSite to reach the workbench part site
			// and page that the resource actions are built on.
			final IWorkbenchPartSite site = ((ICommonViewerWorkbenchSite) aSite.getViewSite()).getSite();
			fOpen = new OpenFileAction(site.getPage());
			fOpen.setActionDefinitionId(IJavaEditorActionDefinitionIds.OPEN_EDITOR);
			fDelete = new DeleteResourceAction(site);
			fDelete.setActionDefinitionId(IWorkbenchCommandConstants.EDIT_DELETE);
			// Rename edits inline in the viewer's tree, which is why the structured viewer is cast
			// to TreeViewer.
			fRename = new RenameResourceAction(site, ((TreeViewer) aSite.getStructuredViewer()).getTree());
			fRename.setActionDefinitionId(IWorkbenchCommandConstants.FILE_RENAME);
			// The properties action follows the view's selection provider directly, so
			// selectionChanged below does not feed it.
			fProperties = new PropertyDialogAction(site, aSite.getViewSite().getSelectionProvider());
			fProperties.setActionDefinitionId(IWorkbenchCommandConstants.FILE_PROPERTIES);
		}

		/** The actions get the files: the refactoring wizards that delete and rename take {@link IResource}s only. */
		private void selectionChanged() {
			final List<IFile> files = new ArrayList<IFile>();
			// Adapters.adapt returns a file row as it is and asks FileAdapterFactory for a
			// resource row, so open, delete and rename all receive files.
			for (Object row : ((IStructuredSelection) getContext().getSelection()).toList()) {
				files.add(Adapters.adapt(row, IFile.class));
			}
			final IStructuredSelection selection = new StructuredSelection(files);
			fOpen.selectionChanged(selection);
			fDelete.selectionChanged(selection);
			fRename.selectionChanged(selection);
		}

		@Override
		public void fillContextMenu(IMenuManager menu) {
			// Feeds the current selection to the actions just before the menu is built, since they
			// are not registered on the view's selection.
			selectionChanged();
			menu.appendToGroup(ICommonMenuConstants.GROUP_EDIT, fDelete);
			menu.appendToGroup(ICommonMenuConstants.GROUP_REORGANIZE, fRename);
			menu.appendToGroup(ICommonMenuConstants.GROUP_PROPERTIES, fProperties);
		}

		@Override
		public void fillActionBars(IActionBars actionBars) {
			// Same for the global handlers, so keys such as Delete and Return act on the files of
			// the current selection.
			selectionChanged();
			actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, fOpen);
			actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), fDelete);
			actionBars.setGlobalActionHandler(ActionFactory.RENAME.getId(), fRename);
			actionBars.setGlobalActionHandler(ActionFactory.PROPERTIES.getId(), fProperties);
		}

		@Override
		public void dispose() {
			fProperties.dispose();
			super.dispose();
		}
	}

	@CheckForNull
	private static PackagedResource toResourceOrNull(Object element) {
		// Only files are candidates; folders, projects and rows that are already resources are
		// left alone.
		if (!(element instanceof IFile)) {
			return null;
		}
		final PackagedResource resource = EnvironmentUtil.adaptToObjectOrNull(element, PackagedResource.class);
		// A file whose resource has no model name stays a file row, so it keeps its plain file
		// label.
		if (resource == null || !Select.hasName(EnvironmentPlugin.getGlobalReadJobExecutor(), resource.getResource())) {
			return null;
		}
		return resource;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean replaceFiles(Set elements) {
		// Files and their resources are gathered first and swapped after the loop, because the set
		// cannot change while it is being iterated. For {fileA, folderB}, where only fileA holds a
		// named resource, the set becomes {folderB, resource of fileA} and the method returns
		// true.
		final List<Object> files = new ArrayList<Object>();
		final List<Object> resources = new ArrayList<Object>();
		for (Object element : elements) {
			final PackagedResource resource = toResourceOrNull(element);
			if (resource != null) {
				files.add(element);
				resources.add(resource);
			}
		}
		elements.removeAll(files);
		elements.addAll(resources);
		// True tells the pipeline that the set was changed.
		return !files.isEmpty();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// No roots of its own: the Project Explorer's other content supplies the rows, and
		// replaceFiles swaps some of them.
		return NO_CHILDREN;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Resource rows are leaves, so they have no children and hasChildren is false.
		return NO_CHILDREN;
	}

	@Override
	@CheckForNull
	public Object getParent(Object element) {
		if (element instanceof PackagedResource) {
			final IFile file = ProjectUtil.findFileFor((PackagedResource) element);
			// The parent is the folder or project holding the file. It is null when no file holds
			// the resource, and also for any element that is not a PackagedResource.
			return file == null ? null : file.getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		return false;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPipelinedChildren(Object aParent, Set theCurrentChildren) {
		// The set passed by the navigator is changed in place, so later extensions and the viewer
		// see resources where the files were.
		replaceFiles(theCurrentChildren);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPipelinedElements(Object anInput, Set theCurrentElements) {
		replaceFiles(theCurrentElements);
	}

	@Override
	public Object getPipelinedParent(Object anObject, Object aSuggestedParent) {
		// Keeps whatever parent the other extensions proposed.
		return aSuggestedParent;
	}

	@Override
	public PipelinedShapeModification interceptAdd(PipelinedShapeModification anAddModification) {
		// The children set of the modification is changed in place; whether anything was swapped
		// does not matter here.
		replaceFiles(anAddModification.getChildren());
		return anAddModification;
	}

	@Override
	@SuppressWarnings("unchecked")
	public PipelinedShapeModification interceptRemove(PipelinedShapeModification aRemoveModification) {
		// Iterates a copy made by toArray, since resources are added to the same set. The files
		// stay and their resources are added, so the removal reaches the row whichever of the two
		// is shown. Unlike replaceFiles, this adds any adapted resource without the name check.
		for (Object element : aRemoveModification.getChildren().toArray()) {
			if (element instanceof IFile) {
				final PackagedResource resource = EnvironmentUtil.adaptToObjectOrNull(element, PackagedResource.class);
				if (resource != null) {
					aRemoveModification.getChildren().add(resource);
				}
			}
		}
		return aRemoveModification;
	}

	@Override
	public boolean interceptRefresh(PipelinedViewerUpdate aRefreshSynchronization) {
		// Returns whether any refresh target was swapped for its resource.
		return replaceFiles(aRefreshSynchronization.getRefreshTargets());
	}

	@Override
	public boolean interceptUpdate(PipelinedViewerUpdate anUpdateSynchronization) {
		return replaceFiles(anUpdateSynchronization.getRefreshTargets());
	}

	@Override
	public void init(ICommonContentExtensionSite aConfig) {
		final IReadSession session = EnvironmentPlugin.getGuiSessionProvider(false).getReadSessionGlobal();
		// Both handles are combined so that dispose removes them with one call.
		fModelListener = new CompoundListenerHandle(session.addPatchUpdateListener(patch -> {
			// Collecting packages in a set refreshes each container once per patch, however many
			// nodes were created or disposed in it.
			final Set<Package> packages = new HashSet<Package>();
			patch.iterateAllPatches(new ISimplePatchVisitor.Stub() {
				@Override
				public void create(Package pkg, INode node) {
					packages.add(pkg);
				}

				@Override
				public void dispose(Package pkg, INode node) {
					packages.add(pkg);
				}
			});
			for (Package pkg : packages) {
				// findContainerFor may yield null, and refresh then skips it.
				refresh(ProjectUtil.findContainerFor(pkg));
			}
		}), session.addStructureListener(new IStructureListener.Stub() {
			@Override
			public void postDependenciesChanged(IImmutableUnOrderedSet<IResourceScope> scopesAdded,
					IImmutableUnOrderedSet<IResourceScope> scopesRemoved) {
				// Added and removed scopes are treated alike: the project of each is refreshed,
				// and a scope with no project is skipped in refresh.
				Stream.concat(scopesAdded.stream(), scopesRemoved.stream()).forEach(scope -> refresh(ProjectUtil.getProject(scope)));
			}
		}));
	}

	private void refresh(@CheckForNull IResource container) {
		// Refreshing the container re-runs the pipeline for its children, so files newly backed or
		// no longer backed by named resources change rows.
		if (container != null && fViewer instanceof StructuredViewer) {
			((StructuredViewer) fViewer).refresh(container);
		}
	}

	@Override
	public void restoreState(IMemento aMemento) {
		// no state
	}

	@Override
	public void saveState(IMemento aMemento) {
		// no state
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The viewer is kept only as the target of refresh; the inputs are not used.
		fViewer = viewer;
	}

	@Override
	public void dispose() {
		// Removes both session listeners; the viewer reference is left as it is.
		fModelListener.remove();
	}
}
