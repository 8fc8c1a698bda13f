/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a class provider that never changes. */
package ch.dalbenex.core.classloader;

/** Observes a class provider that never changes. */
public class ConstantClassProviderObserver implements IClassProviderObserver {

	public ConstantClassProviderObserver(IClassProvider classProvider) {
		// the stand-in's pool asks for no class provider
	}
}
