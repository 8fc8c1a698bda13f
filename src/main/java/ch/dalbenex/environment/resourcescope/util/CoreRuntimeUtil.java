package ch.dalbenex.environment.resourcescope.util;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;

/**
 * Adapter look-up over the Eclipse adapter manager. The adapter manager comes from a context that tests may replace
 * per thread.
 */
public final class CoreRuntimeUtil {

	public interface ICoreRuntimeUtilContext {
		IAdapterManager getAdapterManager();
	}

	public static final ICoreRuntimeUtilContext sDefaultContext = new ICoreRuntimeUtilContext() {
		@Override
		public IAdapterManager getAdapterManager() {
			return Platform.getAdapterManager();
		}
	};

	/**
	 * Each thread has its own context; a thread without one uses sDefaultContext.
	 */
	private static final ThreadLocal<ICoreRuntimeUtilContext> sContext = new ThreadLocal<ICoreRuntimeUtilContext>();

	private CoreRuntimeUtil() {
	}

	/**
	 * @param context
	 *           the context of the current thread, null to go back to {@link #sDefaultContext}
	 */
	public static void setContext(@CheckForNull ICoreRuntimeUtilContext context) {
		// remove, rather than set(null), drops the thread's entry so the default applies again.
		if (context == null) {
			sContext.remove();
		} else {
			sContext.set(context);
		}
	}

	private static ICoreRuntimeUtilContext getContext() {
		ICoreRuntimeUtilContext context = sContext.get();
		return context == null ? sDefaultContext : context;
	}

	/**
	 * @return the object itself if it is of the type, else its adapter to the type (from the object or from the
	 *         adapter manager, loading the adapter's plug-in if need be), or null if there is none
	 */
	@CheckForNull
	public static <T> T adaptToObjectOrNull(@CheckForNull Object object, Class<T> type) {
		if (object == null) {
			return null;
		}
		// The object itself wins over any adapter.
		if (type.isInstance(object)) {
			return type.cast(object);
		}
		if (object instanceof IAdaptable) {
			Object adapter = ((IAdaptable) object).getAdapter(type);
			// isInstance is false for null, so a missing adapter falls through to the adapter
			// manager.
			if (type.isInstance(adapter)) {
				return type.cast(adapter);
			}
		}
		IAdapterManager adapterManager = getContext().getAdapterManager();
		Object adapter = adapterManager.getAdapter(object, type);
		if (type.isInstance(adapter)) {
			return type.cast(adapter);
		}
		// Tried last: loadAdapter may load and activate the plug-in that provides the adapter.
		adapter = adapterManager.loadAdapter(object, type.getName());
		if (type.isInstance(adapter)) {
			return type.cast(adapter);
		}
		return null;
	}
}
