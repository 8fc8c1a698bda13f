package ch.dalbenex.environment.util;

import ch.dalbenex.core.resourcestore.IExceptionHandler;
import ch.dalbenex.util.Assert;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * When saving a resource fails, asks the user on the display thread whether the save is to be tried again.
 * <p>
 * Without a running workbench nobody can be asked, and the failure is not retried.
 */
public class AskForRetryExceptionHandler implements IExceptionHandler {

	@Override
	public Resolution handleException(final IOException exception) {
		// The failure is logged whether or not the user chooses to retry.
		Assert.logWarning(exception);
		if (!PlatformUI.isWorkbenchRunning()) {
			return Resolution.IGNORE;
		}
		final Display display = PlatformUI.getWorkbench().getDisplay();
		if (display.isDisposed()) {
			return Resolution.IGNORE;
		}
		// syncExec blocks until the user answers, and the AtomicBoolean carries the answer out of
		// the runnable.
		final AtomicBoolean retry = new AtomicBoolean(false);
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				retry.set(MessageDialog.openQuestion(display.getActiveShell(), "Saving Failed",
						"Dalbenex resources could not be saved:\n" + exception.getMessage() + "\n\nTry again?"));
			}
		});
		// Closing the dialog or answering no gives IGNORE.
		return retry.get() ? Resolution.RETRY : Resolution.IGNORE;
	}
}
