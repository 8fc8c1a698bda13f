package ch.dalbenex.environment.tests.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.tests.TestProjects;

public class ServiceRegistrationTest {

	@Test
	public void aServiceRegisteredThroughTheExtensionPointIsInTheServiceRepository() throws Exception {
		// the services are loaded by the job "Initialize EnvironmentPlugin" once the model is made
		TestProjects.executor();
		// getService stays null until that job has run, so it is polled for at most 30 s.
		Wait.until("the service is registered", () -> EnvironmentPlugin.getServiceRepository().getService(IGreetingService.class) != null);
		assertEquals("Hello Anna", EnvironmentPlugin.getServiceRepository().getService(IGreetingService.class).greet("Anna"));
	}
}
