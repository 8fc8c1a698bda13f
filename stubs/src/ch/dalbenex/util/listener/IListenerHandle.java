/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.listener;

/**
 * Returned when a listener is registered; removes that registration.
 */
public interface IListenerHandle {

	/**
	 * A handle for a registration that did not take place; removing it does nothing.
	 */
	IListenerHandle DUMMY = new IListenerHandle() {
		@Override
		public void remove() {
		}

		@Override
		public String toString() {
			return "IListenerHandle.DUMMY";
		}
	};

	void remove();
}
