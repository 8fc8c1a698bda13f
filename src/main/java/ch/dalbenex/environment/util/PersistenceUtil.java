package ch.dalbenex.environment.util;

/**
 * Holder for persistence helpers of the environment plug-in.
 * <p>
 * The plug-in only loads this class eagerly when it starts ({@code EnvironmentPlugin.loadClass}); no member is used.
 */
public final class PersistenceUtil {

	/**
	 * Never instantiated. The class only needs to be loaded.
	 */
	private PersistenceUtil() {
		// static holder
	}
}
