package ch.dalbenex.environment.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench and runs every *Test class of this bundle on a background thread, then closes the
 * workbench. Prints "N passed, N failed" as its last line.
 */
public class TestApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		// An array, so the runner thread can hand its result back to start(). It stays null if the
		// run throws.
		Result[] result = new Result[1];
		PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
			@Override
			public String getInitialWindowPerspectiveId() {
				return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
			}

			@Override
			public void postStartup() {
				// Tests run off the UI thread, so the display thread stays free to run the
				// syncExec calls the tests make.
				Thread runner = new Thread(() -> {
					try {
						result[0] = new JUnitCore().run(findTestClasses());
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// In finally, so the workbench closes, and start() returns, even when the
						// run throws. asyncExec because this is not the UI thread.
						display.asyncExec(() -> {
							// a failed test may leave a dirty editor: closed unsaved, so that closing asks nothing
							for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
								window.getActivePage().closeAllEditors(false);
							}
							PlatformUI.getWorkbench().close();
						});
					}
				}, "Test Runner"); //$NON-NLS-1$
				runner.start();
			}
		});
		// createAndRunWorkbench returns only after the workbench has closed, so the runner has
		// finished here.
		display.dispose();
		if (result[0] == null) {
			// No result means the run itself failed. Exit code 1.
			return Integer.valueOf(1);
		}
		for (Failure failure : result[0].getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader()); //$NON-NLS-1$
			System.out.println(failure.getTrace());
		}
		int failed = result[0].getFailureCount();
		System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	private static Class<?>[] findTestClasses() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<Class<?>> classes = new ArrayList<>();
		// TEST_PATTERN (e.g. "Clipboard*Test.class") runs only some of them
		String pattern = System.getenv().getOrDefault("TEST_PATTERN", "*Test.class"); //$NON-NLS-1$ //$NON-NLS-2$
		// Searches the bundle's /ch folder and all its subfolders. With no match the result is
		// null and no classes are run.
		Enumeration<URL> entries = bundle.findEntries("/ch", pattern, true); //$NON-NLS-1$
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// The entry path "/ch/x/FooTest.class" becomes the class name "ch.x.FooTest": the
			// leading slash and ".class" are dropped.
			classes.add(bundle.loadClass(path.substring(1, path.length() - ".class".length()).replace('/', '.'))); //$NON-NLS-1$
		}
		return classes.toArray(new Class<?>[0]);
	}

	@Override
	public void stop() {
		// the workbench closes when the tests are done
	}
}
