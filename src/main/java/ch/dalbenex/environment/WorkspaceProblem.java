/*
 * A workspace error whose message is taken from a wrapped exception, so the message may be null
 * when the exception carries none.
 */
package ch.dalbenex.environment;

public class WorkspaceProblem implements IWorkspaceError {

	private final Exception fException;

	public WorkspaceProblem(Exception exception) {
		fException = exception;
	}

	public String getMessage() {
		return fException.getMessage();
	}

}
