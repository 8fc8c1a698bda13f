/*
 * Exposes an action's checked state as an on/off switch: reading and writing the switch reads and
 * writes the action's checked flag directly, with no state of its own.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.util.listener.ISwitch;

import org.eclipse.jface.action.IAction;

/**
 * Adapts an {@link IAction action} to the {@link ISwitch} interface.
 */
public class ActionCheckedSwitch implements ISwitch {
    private final IAction fAction;

    public ActionCheckedSwitch(IAction action) {
        fAction = action;
    }

    @Override
    public boolean isEnabled() {
        return fAction.isChecked();
    }

    @Override
    public void setEnabled(boolean state) {
        fAction.setChecked(state);
    }
}
