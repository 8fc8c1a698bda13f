/*
 * Checks that the built-in models are present after start-up. The test waits until the model holds
 * both an environment type and a core class. It then asserts which package each belongs to and the
 * names the plug-in gives the core and generator scopes and packages.
 */
package ch.dalbenex.environment.tests.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPackage;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.tests.TestProjects;

public class BuiltinModelTest {

	@Test
	public void theBuiltinModelsOfTheCoreTheGeneratorAndTheEnvironmentAreInTheModel() throws Exception {
		TestProjects.executor();
		EnvironmentPlugin plugin = EnvironmentPlugin.getDefault();
		// The models load in the background, so this polls for up to 30 s before the assertions
		// below, which would otherwise race the loading.
		Wait.until("the built-in models are loaded", () -> Select.exists(TestProjects.executor(), EnvironmentPackage.AggregatedResourceEditor)
				&& Select.exists(TestProjects.executor(), CorePackage.Class));
		Package environment = Package.create(plugin.getEnvironmentScope(), EnvironmentPackage.getResourceFolderPath(), "ch/dalbenex/environment");
		assertTrue(Select.exists(TestProjects.executor(), environment, EnvironmentPackage.AggregatedResourceEditor));
		assertEquals("priority", Select.simpleName(TestProjects.executor(), EnvironmentPackage.AggregatedResourceEditor_priority));
		assertTrue(Select.exists(TestProjects.executor(), plugin.getCoreModelPackage(), CorePackage.Class));
		assertEquals("ch.dalbenex.core", plugin.getCoreScope().getName());
		assertEquals("ch.dalbenex.generator", plugin.getGeneratorModelPackage().getName());
		assertEquals("ch.dalbenex.generator", plugin.getGeneratorScope().getName());
	}
}
