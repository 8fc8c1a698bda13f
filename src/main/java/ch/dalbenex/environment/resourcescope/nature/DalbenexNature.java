package ch.dalbenex.environment.resourcescope.nature;

import ch.dalbenex.environment.resourcescope.builder.DalbenexBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature of Dalbenex projects (id {@value #NATURE_ID}): adding it adds the {@link DalbenexBuilder} to the build
 * spec of the project (at its end, so after the Java builder), removing it removes the builder and the project's
 * settings markers (ch.dalbenex.environment.settingsfile), which the builder would no longer clear.
 */
public class DalbenexNature implements IProjectNature {

	public static final String NATURE_ID = "ch.dalbenex.environment.nature";

	private IProject fProject;

	public static boolean projectHasDalbenexNature(IProject project) throws CoreException {
		return project.hasNature(NATURE_ID);
	}

	@Override
	public void configure() throws CoreException {
		IProjectDescription description = fProject.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (ICommand command : commands) {
			if (DalbenexBuilder.BUILDER_ID.equals(command.getBuilderName())) {
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(DalbenexBuilder.BUILDER_ID);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		fProject.setDescription(description, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		fProject.deleteMarkers("ch.dalbenex.environment.settingsfile", false, IResource.DEPTH_INFINITE);
		IProjectDescription description = fProject.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		boolean removed = false;
		for (int i = commands.size() - 1; i >= 0; i--) {
			if (DalbenexBuilder.BUILDER_ID.equals(commands.get(i).getBuilderName())) {
				commands.remove(i);
				removed = true;
			}
		}
		if (removed) {
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			fProject.setDescription(description, null);
		}
	}

	@Override
	public IProject getProject() {
		return fProject;
	}

	@Override
	public void setProject(IProject project) {
		fProject = project;
	}
}
