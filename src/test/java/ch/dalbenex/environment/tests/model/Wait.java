package ch.dalbenex.environment.tests.model;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.tests.TestProjects;

/** Waits for the model, which loads and saves in the background. */
public final class Wait {

	private Wait() {
	}

	/**
	 * Makes the Dalbenex project with one resource file in one workspace change (the project comes into the model with
	 * its file) and returns the resource.
	 */
	public static PackagedResource withFile(IProject project, String dottedSubPath, String name) throws CoreException {
		// A one-element array, because the lambda cannot assign a local variable.
		PackagedResource[] resource = new PackagedResource[1];
		// One workspace operation, so the model sees the project and its file in a single change.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			TestProjects.createDalbenexProject(project.getName());
			resource[0] = TestProjects.writeNamedResource(project, dottedSubPath, name, CorePackage.Class);
		}, null);
		return resource[0];
	}

	/** Waits at most 30 s until the condition holds. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// The deadline is 30000 ms from now. A condition that already holds returns without
		// sleeping, and each later check comes 100 ms apart.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting until " + what);
			}
			Thread.sleep(100);
		}
	}
}
