/*
 * Copies the ids of the selected resources to the system clipboard as text, one per line.
 * selectionChanged collects every selected element that adapts to a PackagedResource into a fresh
 * list. run writes their ids in that order, each followed by the platform line separator, so two
 * selected resources give two terminated lines.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.character.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * @see IObjectActionDelegate
 */
public class CopyGUID implements IObjectActionDelegate {

    public CopyGUID() {
        super();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        
        // The list is read once; selectionChanged replaces it rather than changing it in place.
        List<PackagedResource> nodes = fSelectedNodes;
        
        Clipboard clipboard = new Clipboard(PlatformUI.getWorkbench().getDisplay());
        try{
          // An empty selection clears the clipboard instead of leaving older content behind.
          if(nodes.isEmpty()){
            clipboard.clearContents();
          }else{
            StringBuilder b = new StringBuilder();
            for (PackagedResource packagedId : nodes) {
                // If any selected resource is not a Resource, nothing is copied: the clipboard is
                // cleared and the method returns, so the output is all or nothing.
                if(!(packagedId.getResource() instanceof Resource)){
                    clipboard.clearContents();
                    return;
                }
                b.append(((Resource)packagedId.getResource()).getId().toString());
                b.append(StringUtil.PLATFORM_LINESEPARATOR);
            }
            clipboard.setContents(new Object[]{b.toString()}, new Transfer[]{TextTransfer.getInstance()});
          }
        }finally{
          // Runs on the early return as well, so the clipboard handle is released in every case.
          clipboard.dispose();
        }
    }

    private List<PackagedResource> fSelectedNodes = new ArrayList<PackagedResource>();
    
    
    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Starting from a new empty list means a non-structured selection leaves nothing to copy.
        fSelectedNodes = new ArrayList<PackagedResource>();
        if (!(selection instanceof IStructuredSelection)) {
            return;
        }
        
        for (Object selElement : ((IStructuredSelection) selection).toList()) {
            PackagedResource packagedId = EnvironmentUtil.adaptToObjectOrNull(selElement,PackagedResource.class);
            if(packagedId!=null){
                fSelectedNodes.add(packagedId);
            }
        }
    }
}
