/*
 * Tracks which projects each run of the Organize Imports command touches, then fixes their
 * settings once the run has succeeded. install attaches one hook instance to the command as an
 * execution listener. preExecute fills fOrganizedProjects from the active editor or the current
 * selection, and postExecuteSuccess reads that set. The set is the only state shared between these
 * callbacks, so the hook depends on each pre call being followed by exactly one outcome callback.
 * A failed or unhandled run discards the set without fixing anything.
 */
package ch.dalbenex.environment.preferences.refactoring;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.listener.IListenerHandle;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jdt.ui.actions.IJavaEditorActionDefinitionIds;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Hooks JDT's <i>Organize Imports</i> command: after it has run on the Java code of Dalbenex projects, the
 * settings of these projects are fixed ({@link EnvironmentPlugin#fixProjectSettings(IProject)}), as after the
 * other Java-side changes of this package.
 */
public final class OrganizeImportsHook implements IExecutionListener {

	/**
	 * Holds the projects of the current run. A set means two organized files of one project give
	 * one entry and one settings fix. The linked order keeps the fixes in the order the projects
	 * were first seen.
	 */
	private final Set<IProject>	fOrganizedProjects	= new LinkedHashSet<IProject>();

	private OrganizeImportsHook() {
	}

	/**
	 * Must be called on the display thread of a running workbench.
	 *
	 * @return the handle that removes the hook
	 */
	public static IListenerHandle install() {
		// PlatformUI.getWorkbench fails when no workbench is running, which is why the method has
		// its precondition.
		final ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
		final Command command = commandService.getCommand(IJavaEditorActionDefinitionIds.ORGANIZE_IMPORTS);
		final OrganizeImportsHook hook = new OrganizeImportsHook();
		command.addExecutionListener(hook);
		// The handle keeps both the command and this hook instance, so remove detaches exactly the
		// listener added here.
		return new IListenerHandle() {
			@Override
			public void remove() {
				command.removeExecutionListener(hook);
			}
		};
	}

	@Override
	public void preExecute(final String commandId, final ExecutionEvent event) {
		// Clears leftovers so a run that ended without any post callback cannot leak its projects
		// into this run.
		fOrganizedProjects.clear();
		final IWorkbenchPart part = HandlerUtil.getActivePart(event);
		// An active editor takes precedence: only the project of its input is recorded, and the
		// selection is ignored.
		if (part instanceof IEditorPart) {
			addProjectOf(((IEditorPart) part).getEditorInput());
			return;
		}
		final ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) {
			for (final Object element : ((IStructuredSelection) selection).toList()) {
				addProjectOf(element);
			}
		}
	}

	/**
	 * Adapters.adapt also accepts elements that are not resources themselves but adapt to one. The
	 * workspace root has no project, so it is skipped along with elements that give no resource.
	 * Only open projects with the Dalbenex nature are kept.
	 */
	private void addProjectOf(final Object element) {
		final IResource resource = Adapters.adapt(element, IResource.class);
		if (resource == null || resource.getProject() == null) {
			return;
		}
		final IProject project = resource.getProject();
		if (EnvironmentUtil.isOpenAndHasDalbenexNature(project)) {
			fOrganizedProjects.add(project);
		}
	}

	@Override
	public void postExecuteSuccess(final String commandId, final Object returnValue) {
		// A project closed between preExecute and now is skipped rather than fixed.
		for (final IProject project : fOrganizedProjects) {
			if (project.isOpen()) {
				EnvironmentPlugin.getDefault().fixProjectSettings(project);
			}
		}
		fOrganizedProjects.clear();
	}

	@Override
	public void postExecuteFailure(final String commandId, final ExecutionException exception) {
		// Nothing was organized successfully, so the collected projects are dropped unfixed.
		fOrganizedProjects.clear();
	}

	@Override
	public void notHandled(final String commandId, final NotHandledException exception) {
		fOrganizedProjects.clear();
	}
}
