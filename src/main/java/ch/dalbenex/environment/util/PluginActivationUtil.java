package ch.dalbenex.environment.util;

import net.jcip.annotations.ThreadSafe;

/**
 * Told which plug-ins have finished initialising and which are stopping; nothing asks for that yet.
 * <p>
 * A plug-in is identified by its activator class; the activator reports itself ready at the end of its
 * initialisation and stopping at the beginning of its shutdown.
 */
@ThreadSafe
public final class PluginActivationUtil {

	private PluginActivationUtil() {
		// static utility
	}

	/**
	 * Called by an activator at the end of its initialisation. It records nothing.
	 */
	public static void notifyPluginReady(final Class<?> activatorClass) {
		// nothing asks which plug-ins are ready
	}

	/**
	 * Called by an activator at the beginning of its shutdown. It records nothing.
	 */
	public static void notifyPluginStopping(final Class<?> activatorClass) {
		// nothing asks which plug-ins are ready
	}
}
