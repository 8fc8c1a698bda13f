/*
 * Switches an active context and releases its activations when disposed.
 */
package ch.dalbenex.environment.util.editor;

public interface IActiveContextManager {

void activate(String pContextId);

void dispose();
}
