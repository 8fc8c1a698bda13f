/*
 * Describes a workspace error by its message text alone.
 */
package ch.dalbenex.environment;

public interface IWorkspaceError {

	public String getMessage();
	
}
