/*
 * Registers an action under a command id.
 */
package ch.dalbenex.environment.util.editor;

import org.eclipse.jface.action.IAction;

public interface IActionBinder {
/**
 * Does nothing, for callers that need a binder but should bind nothing.
 */
public static final IActionBinder DUMMY = new IActionBinder() {
	public void register(String pCommandId, IAction pAction) {}
};

void register(String pCommandId, IAction pAction);
}
