package ch.dalbenex.environment.resourcescope.file;

import ch.dalbenex.util.listener.IListenerHandle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;

/**
 * The root folder of a project scope, as the resource store reads and writes it. Its files are written through the
 * workspace, so the workspace's resource change listeners (editors, the Dalbenex builder, team providers) observe
 * every change the store makes; and the store observes the changes of its files made by others.
 */
public class ObservableAsFolder extends AsFolder {

	public ObservableAsFolder(IProject project) {
		super(project);
	}

	@Override
	public IListenerHandle addFileChangeListener(final IFileChangeListener listener) {
		final IWorkspace workspace = getContainer().getWorkspace();
		final IResourceChangeListener resourceListener = new IResourceChangeListener() {

			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				IResourceDelta delta = event.getDelta() == null ? null : event.getDelta().findMember(getContainer().getFullPath());
				if (delta == null) {
					return;
				}
				try {
					delta.accept(child -> {
						if (child.getResource().getType() == IResource.FILE
								&& (child.getKind() != IResourceDelta.CHANGED || (child.getFlags() & IResourceDelta.CONTENT) != 0)) {
							listener.fileChanged(child.getResource().getFullPath().makeRelativeTo(getContainer().getFullPath()).toString());
						}
						return true;
					});
				} catch (CoreException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		workspace.addResourceChangeListener(resourceListener, IResourceChangeEvent.POST_CHANGE);
		return new IListenerHandle() {

			@Override
			public void remove() {
				workspace.removeResourceChangeListener(resourceListener);
			}
		};
	}
}
