package ch.dalbenex.environment.resourcescope.scope;

import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.resourcescope.file.AsFile;
import ch.dalbenex.environment.resourcescope.nature.DalbenexNature;
import ch.dalbenex.util.file.IAsFile;

import java.io.Serializable;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * The scope of a workspace project: its name is the project name, its model may be changed, and it is valid while the
 * project is open and has the Dalbenex nature. Two project scopes are equal if their projects are.
 */
public final class ProjectScope implements IResourceScope {

	private static final long serialVersionUID = 1L;

	/**
	 * The project handle is not serialized; writeReplace sends the name instead.
	 */
	private final transient IProject fProject;

	public ProjectScope(IProject project) {
		fProject = project;
	}

	public IProject getProject() {
		return fProject;
	}

	@Override
	public String getName() {
		return fProject.getName();
	}

	@Override
	public boolean isModifiable() {
		return true;
	}

	@Override
	public boolean isValid() {
		// A closed project is invalid without asking for its nature. A failure to read the nature
		// also counts as invalid.
		if (!fProject.isOpen()) {
			return false;
		}
		try {
			return DalbenexNature.projectHasDalbenexNature(fProject);
		} catch (CoreException e) {
			return false;
		}
	}

	@Override
	@CheckForNull
	public IAsFile getFile(String path) {
		Path relativePath = new Path(path);
		// An empty path names no file.
		if (relativePath.isEmpty()) {
			return null;
		}
		return new AsFile(fProject.getFile(relativePath));
	}

	/** Serialized (e.g. on the clipboard) as the project name. */
	private Object writeReplace() {
		// Only the project name is written out.
		return new SerializedProjectScope(fProject.getName());
	}

	private static final class SerializedProjectScope implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String fName;

		SerializedProjectScope(String name) {
			fName = name;
		}

		private Object readResolve() {
			// The handle is rebuilt by name in the current workspace, so the project need not
			// exist there.
			return new ProjectScope(ResourcesPlugin.getWorkspace().getRoot().getProject(fName));
		}
	}

	@Override
	public int hashCode() {
		// Equality and hash follow the project handle alone.
		return fProject.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ProjectScope && fProject.equals(((ProjectScope) obj).fProject);
	}

	@Override
	public String toString() {
		return "ProjectScope(" + fProject.getName() + ")";
	}
}
