/*
 * Base for object-contribution actions that run once for each selected project. The workbench
 * calls selectionChanged to record the latest structured selection and setActivePart to record the
 * part's shell. run then walks the recorded selection, adapts each element to an IProject and
 * passes every match to runForProject, which subclasses implement.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.util.ObjectUtil;

import java.util.Iterator;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractProjectAction implements IObjectActionDelegate {
    @CheckForNull
    private IStructuredSelection fSelection;

    @CheckForNull
    protected Shell fShell;

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // Requires a non-null part that has a site; the shell is exposed to subclasses through
        // fShell.
        fShell = targetPart.getSite().getShell();
    }

    @Override
    public void run(IAction action) {
        // Read into a local so the null check and the loop use the same reference; before any
        // selection has arrived, run does nothing.
        IStructuredSelection selection = fSelection;
        if(selection == null) return;
        for(Iterator<?> iter = selection.iterator(); iter.hasNext();) {
            Object current = iter.next();
            IProject project = adaptToProjectOrNull(current);
            // Elements that are not adaptable, or have no IProject adapter, are skipped, so a
            // mixed selection acts only on its projects.
            if(project == null) continue;
            runForProject(project);
        }
    }

    @CheckForNull
    private static IProject adaptToProjectOrNull(Object current) {
        IAdaptable adaptable = ObjectUtil.castOrNull(current, IAdaptable.class);
        if(adaptable == null) return null;
        return adaptable.getAdapter(IProject.class);
    }

    protected abstract void runForProject(IProject project);

    @Override
    public void selectionChanged(IAction action, @CheckForNull ISelection selection) {
        IStructuredSelection structuredSelection = ObjectUtil.castOrNull(selection, IStructuredSelection.class);
        // A null or non-structured selection leaves the previously recorded selection in place
        // rather than clearing it.
        if(structuredSelection == null) return;
        fSelection = structuredSelection;
    }
}
