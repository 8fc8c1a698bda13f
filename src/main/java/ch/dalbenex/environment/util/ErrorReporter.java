/*
 * Collects error statuses, decides which ones come from this product's code, and offers to mail
 * them as a bug report. logStatus filters a status and passes it to askSendError. askSendError
 * queues it and, if no dialog is open yet, posts one to the UI through the context's asyncExec.
 * While that dialog is open, further errors only join the pending list; on confirm the list is
 * taken and cleared and a background job formats and mails it, and on cancel it is discarded. The
 * pending list and both dialog flags are shared across threads and guarded by this object's lock,
 * and all platform access goes through IErrorReporterContext.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.util.character.StringUtil;
import ch.dalbenex.util.io.IConnectionHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;

import net.jcip.annotations.GuardedBy;

import org.doomdark.uuid.UUID;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.team.core.TeamException;
import org.eclipse.ui.progress.IJobRunnable;
import org.xml.sax.SAXParseException;

public class ErrorReporter {
	/**
	 * Matches every exception of the given type and names a text marker; logStatus drops an error
	 * when a matching marker appears in its stack trace text at or before the first product text.
	 */
	public static class ExceptionFilter implements IExceptionFilter {
		private final String fIgnoreStackAfter;
		private final Class<? extends Throwable> fExceptionType;

		public ExceptionFilter(final String ignoreStackAfter) {
			// Throwable.class makes the filter accept every exception.
			this(ignoreStackAfter, Throwable.class);
		}

		public ExceptionFilter(final String ignoreStackAfter,
				final Class<? extends Throwable> exceptionType) {
			fIgnoreStackAfter = ignoreStackAfter;
			fExceptionType = exceptionType;
		}

		@Override
		public boolean isMatching(final Throwable t) {
			return fExceptionType.isInstance(t);
		}

		@Override
		public String ignoreStackAfter() {
			return fIgnoreStackAfter;
		}
	}

	public interface IExceptionFilter {
		boolean isMatching(Throwable t);

		String ignoreStackAfter();
	}

	/**
	 * Narrows the type check by also requiring a non-null message that begins with the given
	 * prefix; a null message never matches.
	 */
	public static class ExceptionIfMessageStartsWithFilter extends ExceptionFilter {
		private final String fStartsWith;

		public ExceptionIfMessageStartsWithFilter(final String ignoreStackAfter,
				final String startsWith) {
			super(ignoreStackAfter);
			fStartsWith = startsWith;
		}

		public ExceptionIfMessageStartsWithFilter(final String ignoreStackAfter,
				final String startsWith, final Class<? extends Throwable> exceptionType) {
			super(ignoreStackAfter, exceptionType);
			fStartsWith = startsWith;
		}

		@Override
		public boolean isMatching(final Throwable t) {
			if (super.isMatching(t) && t.getMessage() != null && t.getMessage().startsWith(fStartsWith)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Holds the values the send-error dialog edits; askSendError reads them after the dialog
	 * closes to decide about hiding, storing the mail address and building the report. Text fields
	 * start as empty strings rather than null.
	 */
	public static class DialogModel implements SendErrorDialog.IDialogModel {
		private final IErrorInfoProvider fErrorInfoProvider;

		private String fMailAddress = "";
		private String fErrorDescription = "";

		private boolean fSubscribeToNewsletter = false;
		private boolean fHideForThisSession = false;
		private boolean fContactAllowed = false;

		public DialogModel(final IErrorInfoProvider errorInfoProvider) {
			fErrorInfoProvider = errorInfoProvider;
		}

		@Override
		public void setMailAddress(final String address) {
			fMailAddress = address;
		}

		@Override
		public String getMailAddress() {
			return fMailAddress;
		}

		@Override
		public void setErrorDescription(final String description) {
			fErrorDescription = description;
		}

		@Override
		public String getErrorDescription() {
			return fErrorDescription;
		}

		@Override
		public void setSubscribeToNewsletter(final boolean enabled) {
			fSubscribeToNewsletter = enabled;
		}

		@Override
		public boolean isSubscribeToNewsletter() {
			return fSubscribeToNewsletter;
		}

		@Override
		public void setHideForThisSession(final boolean enabled) {
			fHideForThisSession = enabled;
		}

		@Override
		public boolean isHideForThisSession() {
			return fHideForThisSession;
		}

		@Override
		public void setContactAllowed(final boolean enabled) {
			fContactAllowed = enabled;
		}

		@Override
		public boolean isContactAllowed() {
			return fContactAllowed;
		}

		@Override
		public IErrorInfoProvider getErrorInfoProvider() {
			return fErrorInfoProvider;
		}

	}

	/**
	 * Passes every environment query straight to the context, leaving only getDetails to
	 * subclasses.
	 */
	public abstract static class AbstractContextBasedErrorInfoProvider implements IErrorInfoProvider {
		private final IErrorReporterContext fContext;

		protected AbstractContextBasedErrorInfoProvider(final IErrorReporterContext context) {
			fContext = context;
		}

		@Override
		public boolean isInDevelopmentMode() {
			return fContext.isInDevelopmentMode();
		}

		@Override
		public UUID getId() {
			return fContext.getId();
		}

		@Override
		public String getDalbenexVersion() {
			return fContext.getDalbenexVersion();
		}

		@Override
		public String getEclipseVersion() {
			return fContext.getEclipseVersion();
		}

		@Override
		public int getMaxHeapSize() {
			return fContext.getMaxHeapSize();
		}

		@Override
		public String getOS() {
			return fContext.getOS();
		}
	}

	public interface IErrorInfoProvider {
		List<ErrorInfo> getDetails();

		UUID getId();

		String getDalbenexVersion();

		String getEclipseVersion();

		boolean isInDevelopmentMode();

		String getOS();

		int getMaxHeapSize();
	}

	/**
	 * Draws its details from this reporter's pending list, so the dialog sees the errors queued up
	 * to the moment it asks.
	 */
	private final class ErrorInfoProvider extends AbstractContextBasedErrorInfoProvider {
		private ErrorInfoProvider() {
			super(fContext);
		}

		@Override
		public List<ErrorInfo> getDetails() {
			final List<ErrorInfo> result;
			synchronized (ErrorReporter.this) {
				// Copies under the reporter's lock, so the caller gets a snapshot that later
				// additions or clears do not change.
				result = new ArrayList<ErrorReporter.ErrorInfo>(fPendingErrors);
			}
			return result;
		}
	}

	/**
	 * One queued error: its status and the context time in milliseconds at which it was queued.
	 */
	public static class ErrorInfo {
		private final long fTimeStamp;
		private final IStatus fError;

		public ErrorInfo(final long timeStamp, final IStatus error) {
			fTimeStamp = timeStamp;
			fError = error;
		}

		public long getTimeStamp() {
			return fTimeStamp;
		}

		public IStatus getError() {
			return fError;
		}
	}

	public interface IErrorReporterContext {

		boolean sendTextMail(IConnectionHandler connectionHandler, String message, String subject);

		void schedule(String name, IJobRunnable runnable);

		String getDalbenexVersion();

		UUID getId();

		boolean isInDevelopmentMode();

		String getOS();

		int getMaxHeapSize();

		String getEclipseVersion();

		boolean openSendErrorDialog(SendErrorDialog.IDialogModel dialogModel);

		void asyncExec(Runnable runnable);

		IConnectionHandler getConnectionHandler();

		long getCurrentTimeMillis();

		String loadMailAddress();

		void storeMailAddress(String address);

	}

	private final Iterable<IExceptionFilter> fExceptionFilters;
	private final IErrorReporterContext fContext;
	private final IErrorInfoProvider fErrorInfoProvider;

	/**
	 * Errors waiting for the user's decision; the list grows while a dialog is open and is emptied
	 * on confirm or cancel.
	 */
	@GuardedBy("this")
	private final List<ErrorInfo> fPendingErrors = new ArrayList<ErrorReporter.ErrorInfo>();

	/**
	 * True from the moment a dialog is posted until it is confirmed or cancelled; it stops a
	 * second dialog from opening.
	 */
	@GuardedBy("this")
	private boolean fDialogOpen = false;

	/**
	 * Set from the dialog's hide choice; while true, askSendError drops errors without queueing
	 * them.
	 */
	@GuardedBy("this")
	private boolean fHideDialog = false;

	public ErrorReporter(final IErrorReporterContext context) {
		fContext = context;
		// Must come after fContext is assigned, because the provider's constructor passes fContext
		// to its superclass.
		fErrorInfoProvider = new ErrorInfoProvider();
		fExceptionFilters = createFilters();
	}

	private static Iterable<IExceptionFilter> createFilters() {
		final ArrayList<IExceptionFilter> filters = new ArrayList<IExceptionFilter>();
		// Each filter pairs a stack-trace marker with an exception type; this one also requires
		// the message prefix.
		filters.add(new ExceptionIfMessageStartsWithFilter(
				"org.eclipse.team.core.RepositoryProvider.mapNewProvider", "Could not instantiate provider ",
				TeamException.class));
		filters.add(new ExceptionFilter("Display.readAndDispatch"));
		filters.add(new ExceptionFilter("org.eclipse.core.runtime.SafeRunner.run"));
		filters.add(new ExceptionFilter("at ch.dalbenex.environment.EnvironmentPlugin$6.run"));
		filters.add(new ExceptionFilter("org.eclipse.pde.core.plugin.PluginRegistry.getWorkspaceModels"));
		filters.add(new ExceptionFilter("at org.eclipse.jdt.core.JavaCore.getClasspathContainer", SAXParseException.class));
		filters.add(new ExceptionFilter("at com.microsoft.tfs.client.eclipse.", RuntimeException.class));

		filters.trimToSize();
		return filters;
	}

	public void logStatus(final IStatus status) {
		// Only ERROR severity is reported; every other severity is dropped.
		if (status.getSeverity() != IStatus.ERROR) {
			return;
		}
		// Statuses from the product's own plug-ins are reported directly; foreign ones only when
		// they carry an exception whose trace reaches product code.
		if (!status.getPlugin().startsWith("ch.dalbenex.")) {
			final Throwable exception = status.getException();
			if (exception == null) {
				return;
			}
			// The trace is rendered to text so that product frames and filter markers can be found
			// by index.
			final StringWriter messageWriter = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(messageWriter) {
				@Override
				public void println(final Object x) {
					if (x instanceof Throwable) {
						// Leave out the exception's own description line
						return;
					}
					super.println(x);
				}

				@Override
				public void print(final Object x) {
					if (x instanceof Throwable) {
						// Leave out the exception's own description line
						return;
					}
					super.print(x);
				}
			};
			exception.printStackTrace(printWriter);
			printWriter.close();
			final String message = messageWriter.getBuffer().toString();

			// Example: with the first "ch.dalbenex" at index 800 and a matching
			// "Display.readAndDispatch" marker at 500, the error is dropped; with the product text
			// at 200 it is reported. With no matching marker, ignoreLocation is -1 and only a
			// missing product frame drops the error.
			final int dalbenexLocation = message.indexOf("ch.dalbenex");

			final int ignoreLocation = findTopIgnoreLocation(exception, message);
			if (dalbenexLocation == -1 || (dalbenexLocation >= ignoreLocation && ignoreLocation != -1)) {
				return;
			}
		}
		askSendError(status);
	}

	/**
	 * Returns the smallest index in the trace text of any marker whose filter accepts the
	 * exception, or -1 when none is found; for example, markers at 900 and 400 give 400.
	 */
	private int findTopIgnoreLocation(final Throwable t, final String message) {
		int min = Integer.MAX_VALUE;
		for (final IExceptionFilter exceptionFilter : fExceptionFilters) {
			if (!exceptionFilter.isMatching(t)) {
				continue;
			}
			final int location = message.indexOf(exceptionFilter.ignoreStackAfter());
			if (location == -1) {
				continue;
			}
			min = Math.min(min, location);
		}
		return min == Integer.MAX_VALUE ? -1 : min;
	}

	/**
	 * Takes and clears the queue in one locked step and marks the dialog closed, so the next error
	 * opens a fresh dialog.
	 */
	private List<ErrorInfo> getAndClearPendingErrors() {
		final ArrayList<ErrorInfo> result;
		synchronized (this) {
			result = new ArrayList<ErrorInfo>(fPendingErrors);
			fDialogOpen = false;
			fPendingErrors.clear();
		}
		return result;

	}

	/**
	 * Only the caller that finds no dialog open posts one; later callers just add to the queue.
	 */
	private void askSendError(final IStatus status) {
		synchronized (this) {
			if (fHideDialog) {
				return;
			}

			fPendingErrors.add(new ErrorInfo(fContext.getCurrentTimeMillis(), status));
			if (fDialogOpen) {
				return;
			}
			fDialogOpen = true;
		}
		// The connection handler is fetched on the reporting thread, before the dialog runs.
		final IConnectionHandler connectionHandler = fContext.getConnectionHandler();
		fContext.asyncExec(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread through asyncExec.
				final DialogModel dialogModel = new DialogModel(fErrorInfoProvider);
				dialogModel.setMailAddress(fContext.loadMailAddress());
				final boolean confirm = fContext.openSendErrorDialog(dialogModel);

				// The hide choice is stored whether the user confirms or cancels.
				hideDialogForSession(dialogModel.isHideForThisSession());

				if (!confirm) {
					// Cancelling discards every queued error, including ones added while the
					// dialog was open.
					reset();
					return;
				}

				fContext.storeMailAddress(dialogModel.getMailAddress());
				// Errors queued after the dialog read its details are still included here.
				final List<ErrorInfo> errors = getAndClearPendingErrors();
				sendBugReport(connectionHandler, errors, dialogModel);
			}
		});
	}

	private void hideDialogForSession(final boolean hide) {
		synchronized (this) {
			fHideDialog = hide;
		}
	}

	private void reset() {
		synchronized (this) {
			fDialogOpen = false;
			fPendingErrors.clear();
		}
	}

	private void sendBugReport(final IConnectionHandler connectionHandler, final List<ErrorInfo> errors,
			final DialogModel dialogModel) {
		// Formatting and mailing run in a scheduled job, off the UI thread; the message holds the
		// dialog answers, the environment header, the optional description, and then the errors.
		fContext.schedule("Sending Bug Report", new IJobRunnable() {
			@Override
			public IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask("sending email", 1);
				final StringBuilder message = new StringBuilder();
				appendDialogInfo(message);
				appendEnvironmentInfoHeader(message, dialogModel.getErrorInfoProvider());
				appendErrorDescription(message, dialogModel.getErrorDescription());
				String subject = createSubject();
				appendErrorInfo(message, errors);
				if (fContext.isInDevelopmentMode()) {
					subject += " ** DEVELOPER REPORT **";
				}
				fContext.sendTextMail(connectionHandler, message.toString(), subject);
				monitor.done();
				return Status.OK_STATUS;
			}

			// With one error the subject carries its message; otherwise it carries the count, so
			// three errors give "Multiple Errors have occurred (3)".
			private String createSubject() {
				if (errors.size() == 1) {
					return "Bug Report: " + errors.get(0).getError().getMessage();
				}
				return "Bug Report: Multiple Errors have occurred (" + errors.size() + ")";
			}

			private void appendDialogInfo(final StringBuilder message) {
				message.append("user-mail: " + StringUtil.emptyStringToDefault(dialogModel.getMailAddress(), "(not provided)") + "\n");
				message.append("newsletter: " + dialogModel.isSubscribeToNewsletter() + "\n");
				message.append("contactAllowed: " + dialogModel.isContactAllowed() + "\n");
			}

			// A blank description adds nothing; otherwise the trimmed text is headed by its
			// length, so "  help " becomes "description (4):" followed by "help".
			private void appendErrorDescription(final StringBuilder message, final String description) {
				final String trimedDescription = description.trim();
				if (trimedDescription.isEmpty()) {
					return;
				}
				message.append("\n");
				message.append("description (" + trimedDescription.length() + "):\n");
				message.append(trimedDescription);
				message.append("\n\n");
			}
		});
	}

	/**
	 * A single error is written without a heading; several get "Error 1:", "Error 2:" and so on,
	 * each followed by a blank line.
	 */
	public static StringBuilder appendErrorInfo(final StringBuilder builder, final List<ErrorInfo> errors) {
		if (errors.size() == 1) {
			return appendErrorInfo(builder, errors.get(0));
		}

		int count = 0;
		for (final ErrorInfo error : errors) {
			builder.append("Error " + (++count) + ":\n");
			appendErrorInfo(builder, error);
			builder.append("\n\n");
		}
		return builder;
	}

	/**
	 * Writes the date, the message, a blank line and the full stack trace, or "No Stack Trace"
	 * when the status carries no exception.
	 */
	private static StringBuilder appendErrorInfo(final StringBuilder builder, final ErrorInfo error) {
		appendLine(builder, "Date", new Date(error.getTimeStamp()).toString());
		appendLine(builder, "Message", error.getError().getMessage());
		builder.append("\n");
		if (error.getError().getException() == null) {
			builder.append("No Stack Trace");
		} else {
			final StringWriter writer = new StringWriter();
			error.getError().getException().printStackTrace(new PrintWriter(writer));
			builder.append(writer.toString());
		}
		return builder;
	}

	public static StringBuilder appendEnvironmentInfoHeader(final StringBuilder builder,
			final IErrorInfoProvider errorInfoProvider) {
		appendLine(builder, "Version", errorInfoProvider.getDalbenexVersion()
				+ (errorInfoProvider.isInDevelopmentMode() ? " (DEVELOPMENT)" : ""));
		// A NullPointerException while getting the Eclipse version is printed and that line is
		// left out; the remaining lines are still written.
		try {
			appendLine(builder, "Eclipse Version", errorInfoProvider.getEclipseVersion());
		} catch (final NullPointerException e) {
			e.printStackTrace();
		}
		appendLine(builder, "OS", errorInfoProvider.getOS());
		appendLine(builder, "Id", String.valueOf(errorInfoProvider.getId()));
		appendLine(builder, "Max-Heap", String.valueOf(errorInfoProvider.getMaxHeapSize()));
		return builder;
	}

	/**
	 * A null value is written as "unknown", so each key always gets a line.
	 */
	private static void appendLine(final StringBuilder builder, final String key, @CheckForNull final String value) {
		builder.append(key);
		builder.append(": ");
		builder.append(value == null ? "unknown" : value);
		builder.append("\n");
	}

}
