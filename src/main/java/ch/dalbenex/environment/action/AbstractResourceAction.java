/*
 * Base for actions that work on a single packaged resource taken from the current selection.
 * selectionChanged resolves the resource and enables the action only when one is found and
 * checkEnabled agrees. Subclasses read the resource, the active part and its page through the
 * asserting getters, which must only be called after those callbacks have run.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;

import javax.annotation.CheckForNull;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractResourceAction implements IObjectActionDelegate {
    @CheckForNull
    private PackagedResource fSelectedResource;

    private IWorkbenchPart fActiveWorkBenchPart;

    protected PackagedResource getSelectedResource() {
        Assert.assertNotNull(fSelectedResource);
        return fSelectedResource;
    }

    protected IWorkbenchPart getWorkbenchPart() {
        Assert.assertNotNull(fActiveWorkBenchPart);
        return fActiveWorkBenchPart;
    }

    protected IWorkbenchPage getWorkbenchPage() {
        return getWorkbenchPart().getSite().getPage();
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        fSelectedResource = EnvironmentUtil.getPackagedResourceOrNull(selection);
        // Subclasses add a condition by overriding checkEnabled; it is consulted only when a
        // resource was found.
        action.setEnabled(fSelectedResource != null && checkEnabled());
    }

    protected boolean checkEnabled() {
        return true;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fActiveWorkBenchPart = targetPart;
    }
}
