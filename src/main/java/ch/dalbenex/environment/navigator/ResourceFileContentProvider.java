package ch.dalbenex.environment.navigator;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.util.EnvironmentUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;
import org.eclipse.ui.navigator.IPipelinedTreeContentProvider;
import org.eclipse.ui.navigator.PipelinedShapeModification;
import org.eclipse.ui.navigator.PipelinedViewerUpdate;

/**
 * Content of the Project Explorer that shows the Dalbenex resource files held by the model as their
 * {@link PackagedResource}s, so that {@link ProjectLabelProvider} labels them with their model names.
 */
public class ResourceFileContentProvider implements ICommonContentProvider, IPipelinedTreeContentProvider {

	private static final Object[] NO_CHILDREN = new Object[0];

	@CheckForNull
	private static PackagedResource toResourceOrNull(Object element) {
		if (!(element instanceof IFile)) {
			return null;
		}
		final PackagedResource resource = EnvironmentUtil.adaptToObjectOrNull(element, PackagedResource.class);
		if (resource == null || !Select.exists(EnvironmentPlugin.getGlobalReadJobExecutor(), resource)) {
			return null;
		}
		return resource;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean replaceFiles(Set elements) {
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
		return !files.isEmpty();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return NO_CHILDREN;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return NO_CHILDREN;
	}

	@Override
	@CheckForNull
	public Object getParent(Object element) {
		if (element instanceof PackagedResource) {
			final IFile file = ProjectUtil.findFileFor((PackagedResource) element);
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
		replaceFiles(theCurrentChildren);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void getPipelinedElements(Object anInput, Set theCurrentElements) {
		replaceFiles(theCurrentElements);
	}

	@Override
	public Object getPipelinedParent(Object anObject, Object aSuggestedParent) {
		return aSuggestedParent;
	}

	@Override
	public PipelinedShapeModification interceptAdd(PipelinedShapeModification anAddModification) {
		replaceFiles(anAddModification.getChildren());
		return anAddModification;
	}

	@Override
	@SuppressWarnings("unchecked")
	public PipelinedShapeModification interceptRemove(PipelinedShapeModification aRemoveModification) {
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
		return replaceFiles(aRefreshSynchronization.getRefreshTargets());
	}

	@Override
	public boolean interceptUpdate(PipelinedViewerUpdate anUpdateSynchronization) {
		return replaceFiles(anUpdateSynchronization.getRefreshTargets());
	}

	@Override
	public void init(ICommonContentExtensionSite aConfig) {
		// nothing to set up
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
		// the content follows the workspace
	}

	@Override
	public void dispose() {
		// nothing to dispose
	}
}
