/*
 * Object action that shows model statistics for one selected dalbenex project. selectionChanged
 * keeps the accessible projects with dalbenex nature from the current selection, and run acts only
 * when exactly one was kept. It then opens a modal shell with a statistics table built from a read
 * session for that project's scope and filtered to that scope. Events are dispatched until the
 * shell is closed.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.dialog.ModelStatistic;
import ch.dalbenex.environment.resourcescope.nature.DalbenexNature;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.filter.IFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShowStatistics implements IObjectActionDelegate {

    /**
     * Replaced rather than cleared on every selection change; run reads whatever the last
     * selection left here.
     */
    private List<IProject> fSelectedDalbenexProjects = new ArrayList<>();

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // ignore
    }

    @Override
    public void run(IAction action) {
        // Zero or several matching projects make the action do nothing.
        if (fSelectedDalbenexProjects.size() != 1) {
            return;
        }
        final ProjectScope projectScope = new ProjectScope(fSelectedDalbenexProjects.get(0));
        IReadJobExecutor executor = EnvironmentPlugin.getGuiSessionProvider().getReadSession(projectScope);
        // The anonymous SWT Dialog supplies the parent shell and the title text; the open method
        // defined here builds and runs the window.
        new Dialog(WidgetUtil.getShell(), SWT.NONE) {

            @SuppressWarnings("synthetic-access")
            public void open() {
                // Only the selected project's scope passes, so statistics for any other scope the
                // executor serves are left out.
                IFilter<IResourceScope> filterByScope = new IFilter<IResourceScope>() {

                    @Override
                    public boolean include(IResourceScope element) {
                        return projectScope.equals(element);
                    }

                };
                Shell parent = getParent();
                Shell shell =
                        new Shell(
                                parent,
                                SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
                shell.setText(getText());
                shell.setLayout(new GridLayout(1, false));
                TableViewer tableViewer =
                        ModelStatistic.createForScopes(executor, filterByScope).createTableViewer(shell);
                Table table = tableViewer.getTable();
                table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                shell.open();
                Display display = parent.getDisplay();
                // This loop makes open block until the user closes the shell, sleeping while no
                // events are pending.
                while (!shell.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            }
        }.open();
    }

    /**
     * Collects the accessible dalbenex projects contained in the selection.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        fSelectedDalbenexProjects = new ArrayList<>();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }

        for (Object element : ((IStructuredSelection) selection).toList()) {
            // A CoreException for one element is logged and only that element is skipped; the rest
            // of the selection is still examined.
            try {
                IProject project = EnvironmentUtil.adaptToObjectOrNull(element, IProject.class);
                if (project != null && project.isAccessible() && DalbenexNature.projectHasDalbenexNature(project)) {
                    fSelectedDalbenexProjects.add(project);
                }
            } catch (CoreException e) {
                Assert.logError(e);
            }
        }
    }

}
