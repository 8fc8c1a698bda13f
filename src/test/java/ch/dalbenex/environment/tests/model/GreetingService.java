package ch.dalbenex.environment.tests.model;

/** The implementation of {@link IGreetingService} that plugin.xml registers. */
public class GreetingService implements IGreetingService {

	@Override
	public String greet(String name) {
		// greet("Anna") returns "Hello Anna", as the registration test asserts.
		return "Hello " + name;
	}
}
