/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a class provider that never changes. */
package ch.dalbenex.core.classloader;

/** Always gives the same class provider. */
public class ConstantClassProviderObserver implements IClassProviderObserver {

	private final IClassProvider fClassProvider;

	public ConstantClassProviderObserver(IClassProvider classProvider) {
		fClassProvider = classProvider;
	}

	@Override
	public IClassProvider getClassProvider() {
		return fClassProvider;
	}
}
