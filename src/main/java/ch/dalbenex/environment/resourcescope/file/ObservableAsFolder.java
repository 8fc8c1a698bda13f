package ch.dalbenex.environment.resourcescope.file;

import org.eclipse.core.resources.IProject;

/**
 * The root folder of a project scope, as the resource store reads and writes it. Its files are written through the
 * workspace, so the workspace's resource change listeners (editors, the Dalbenex builder, team providers) observe
 * every change the store makes.
 */
public class ObservableAsFolder extends AsFolder {

	public ObservableAsFolder(IProject project) {
		super(project);
	}
}
