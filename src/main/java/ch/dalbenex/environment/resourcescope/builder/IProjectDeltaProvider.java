package ch.dalbenex.environment.resourcescope.builder;

/** Gives a buildable the changes of the built project and of its required projects since the last build. */
public interface IProjectDeltaProvider {
	// no buildable asks for the changes yet
}
