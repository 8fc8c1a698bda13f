/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;

/**
 * Maps service interfaces to their implementation.
 */
public class ServiceRepository {

	private static final ServiceRepository sDefault = new ServiceRepository();

	private final Map<Class<?>, Object> fServices = new ConcurrentHashMap<>();

	public static ServiceRepository getDefault() {
		return sDefault;
	}

	/**
	 * Registers the implementation without checking that it implements the interface.
	 */
	public void registerServiceUnsafe(Class<?> serviceInterface, Object implementation) {
		fServices.put(serviceInterface, implementation);
	}

	/**
	 * @return the registered implementation, or null
	 */
	@CheckForNull
	public <T> T getService(Class<T> serviceInterface) {
		@SuppressWarnings("unchecked")
		T service = (T) fServices.get(serviceInterface);
		return service;
	}
}
