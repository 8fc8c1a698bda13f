package ch.dalbenex.environment.tests.model;

/** A service that the tests bundle registers through the extension point ch.dalbenex.environment.RegisterService. */
public interface IGreetingService {

	/**
	 * Tests look the service up by this interface class, not by its implementation.
	 */
	String greet(String name);
}
