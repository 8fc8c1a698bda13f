/*
 * Activates an Eclipse context together with its chain of parent contexts and keeps every
 * activation token on a stack. Switching to another id deactivates the whole stack first and then
 * activates the new chain, so only one chain is active at a time. The constructor activates the
 * initial context, which means the stack is never empty until dispose.
 */
package ch.dalbenex.environment.util.editor;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.Stack;

import javax.annotation.CheckForNull;

import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.commands.contexts.Context;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.services.IServiceLocator;

public class ActiveContextManager implements IActiveContextManager {

	private final IContextService fContextService;

	/**
	 * Holds the activations, root ancestor at the bottom and the requested context on top.
	 */
	private final Stack<IContextActivation> fActiveContextHandlers = new Stack<IContextActivation>();

	private String fActiveContextId;

	public ActiveContextManager(IServiceLocator pServiceLocator, String pInitialActiveContext) {
		fContextService = pServiceLocator.getService(IContextService.class);
		activateContexts(fContextService, pInitialActiveContext);
		fActiveContextId = pInitialActiveContext;
	}

	private IContextService getContextService() {
		return fContextService;
	}

	public void activate(String pContextId) {
		// Activating the id that is already active changes nothing.
		if (fActiveContextId.equals(pContextId)) {
			return;
		}
		IContextService lContextService = getContextService();
		deactivateContexts(lContextService);
		activateContexts(lContextService, pContextId);
		fActiveContextId = pContextId;
	}

	private IContextService deactivateContexts(IContextService pContextService) {
		// Rejects an empty stack, so dispose must not run twice, and activate with a new id must
		// not follow dispose.
		Assert.assertFalse("no context handler defined", fActiveContextHandlers.isEmpty());
		while (!fActiveContextHandlers.isEmpty()) {
			pContextService.deactivateContext(fActiveContextHandlers.pop());
		}
		return pContextService;
	}

	/**
	 * Activates ancestors first. With context b whose parent is a, a is pushed and then b, and
	 * deactivation later pops b before a.
	 */
	private void activateContexts(IContextService pContextService, String pContextId) {
		String lParentId = getParentId(pContextService, pContextId);
		if (lParentId != null) {
			activateContexts(pContextService, lParentId);
		}
		fActiveContextHandlers.push(pContextService.activateContext(pContextId));
	}

	@CheckForNull
	protected String getParentId(IContextService pContextService, String pContextId) {
		Context lContext = pContextService.getContext(pContextId);
		// An undefined context counts as having no parent, which ends the recursion in
		// activateContexts.
		if (!lContext.isDefined()) {
			return null;
		}
		try {
			return lContext.getParentId();
		} catch (NotDefinedException e) {
			throw Assert.fail(e);
		}
	}

	protected boolean isDefined(Context pContext) {
		return pContext.isDefined();
	}

	public void dispose() {
		deactivateContexts(fContextService);
	}

}
