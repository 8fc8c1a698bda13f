/*
 * Callback that receives a new dirty state, true or false.
 */
package ch.dalbenex.environment.util;

public interface IDirtyListener {

	void setDirty(boolean dirty);

}
