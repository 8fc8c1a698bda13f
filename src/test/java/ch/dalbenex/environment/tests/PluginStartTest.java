/*
 * Checks that the plug-in's activator has set its default instance and that the OSGi framework
 * reports its bundle as ACTIVE.
 */
package ch.dalbenex.environment.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.osgi.framework.Bundle;

import ch.dalbenex.environment.EnvironmentPlugin;

public class PluginStartTest {

	@Test
	public void theBundleIsActive() {
		assertNotNull(EnvironmentPlugin.getDefault());
		assertEquals(Bundle.ACTIVE, Platform.getBundle(EnvironmentPlugin.PLUGIN_ID).getState());
	}
}
