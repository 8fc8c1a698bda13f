/*
 * A workspace error that returns the message fixed at construction.
 */
package ch.dalbenex.environment;

public class WorkspaceError implements IWorkspaceError {

	private final String fMessage;

	public WorkspaceError(String message) {
		fMessage = message;
	}

	public String getMessage() {
		return fMessage;
	}

}
