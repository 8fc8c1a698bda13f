/*
 * Checks that a simple-name change made through the global write executor reaches a global
 * name-change listener on the SWT display thread. The listener records the first thread on which
 * it sees the resource already renamed; the test waits for that record and compares it with the
 * display's thread.
 */
package ch.dalbenex.environment.tests.settings;

import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.util.listener.IListenerHandle;

public class ResourceNameObserverTest {

	@Test
	public void aNameChangeReachesTheListenersOnTheDisplayThread() throws Exception {
		PackagedResource resource = Ui.projectWithClass("names", "", "Customer", project -> {
		});

		AtomicReference<Thread> thread = new AtomicReference<>();
		// The listener is added through Ui.get, so registration happens on the display thread.
		IListenerHandle handle = Ui.get(() -> EnvironmentPlugin.getDefault().addGlobalAllNameChangeListener(change -> {
			// Changes that do not name the resource, or that arrive before the name reads
			// "Client", are ignored.
			if (change.getSimpleNames().contains(resource.getResource())
					&& "Client".equals(Select.simpleName(EnvironmentPlugin.getGlobalReadJobExecutor(), resource.getResource()))) {
				// compareAndSet keeps the first matching call only, so later notifications cannot
				// overwrite the recorded thread.
				thread.compareAndSet(null, Thread.currentThread());
			}
		}));
		try {
			EnvironmentPlugin.getWriteJobExecutor(GlobalEditContext.DEFAULT).execute(new WriteJob<Void>() {
				@Override
				protected Void doExecuteOn(IModifiable modifiable) {
					Update.setSimpleName(modifiable, resource.getResource(), "Client");
					return null;
				}
			});
			Ui.waitUntil("the name change", () -> thread.get() != null);
		} finally {
			// Removing the listener in finally keeps a timed-out wait from leaving it registered
			// for later tests.
			Ui.get(() -> {
				handle.remove();
				return null;
			});
		}
		assertSame(Display.getDefault().getThread(), thread.get());
	}
}
