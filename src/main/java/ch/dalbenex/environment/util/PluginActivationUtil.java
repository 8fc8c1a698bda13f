package ch.dalbenex.environment.util;

import java.util.HashSet;
import java.util.Set;

import net.jcip.annotations.ThreadSafe;

/**
 * Records which plug-ins have finished initialising and are not yet stopping.
 * <p>
 * A plug-in is identified by its activator class; the activator reports itself ready at the end of its
 * initialisation and stopping at the beginning of its shutdown.
 */
@ThreadSafe
public final class PluginActivationUtil {

	private static final Set<Class<?>>	READY_PLUGINS	= new HashSet<Class<?>>();

	private PluginActivationUtil() {
		// static utility
	}

	public static void notifyPluginReady(final Class<?> activatorClass) {
		synchronized (READY_PLUGINS) {
			READY_PLUGINS.add(activatorClass);
		}
	}

	public static void notifyPluginStopping(final Class<?> activatorClass) {
		synchronized (READY_PLUGINS) {
			READY_PLUGINS.remove(activatorClass);
		}
	}

	public static boolean isPluginReady(final Class<?> activatorClass) {
		synchronized (READY_PLUGINS) {
			return READY_PLUGINS.contains(activatorClass);
		}
	}
}
