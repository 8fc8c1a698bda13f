/*
 * Binds an action to a command by activating an ActionHandler that wraps it in the handler service
 * found through the given locator.
 */
package ch.dalbenex.environment.util.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;

public class EditorActionKeyBinding implements IActionBinder {
	
private final IHandlerService fHandlerService;

public EditorActionKeyBinding(IServiceLocator pLocator) {
	super();
	this.fHandlerService = pLocator.getService(IHandlerService.class);
}

public void register(String pCommandId, IAction pAction) {
	// The returned activation is not kept, so register offers no way to undo the binding.
	fHandlerService.activateHandler(pCommandId, new ActionHandler(pAction));
}
}
