/*
 * Calls the handler on a thread of its own, because handleException blocks until its question is
 * answered. The test finds the "Saving Failed" shell, presses Yes, and expects RETRY once that
 * thread has ended.
 */
package ch.dalbenex.environment.tests.settings;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ch.dalbenex.core.resourcestore.IExceptionHandler;
import ch.dalbenex.environment.util.AskForRetryExceptionHandler;

public class AskForRetryExceptionHandlerTest {

	@Test
	public void aFailedSaveIsRetriedWhenTheUserSaysYes() throws Exception {
		IExceptionHandler.Resolution[] resolution = new IExceptionHandler.Resolution[1];
		// the save executor's thread asks; it waits for the answer
		Thread saver = new Thread(() -> resolution[0] = new AskForRetryExceptionHandler().handleException(new IOException("disk full")));
		saver.start();
		Shell question = Ui.waitForShell("the question", s -> "Saving Failed".equals(s.getText()));
		Ui.get(() -> {
			Ui.press(Ui.button(question, IDialogConstants.YES_LABEL));
			return null;
		});
		// If the thread is still waiting after 30 s, resolution stays null and the assertion
		// fails.
		saver.join(30000);
		assertEquals(IExceptionHandler.Resolution.RETRY, resolution[0]);
	}
}
