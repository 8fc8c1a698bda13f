/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util;

/**
 * Asked by long-running work whether it should stop.
 */
public interface ICancelStatus {

	ICancelStatus NEVER_CANCELLED = new ICancelStatus() {
		@Override
		public boolean isCancelled() {
			return false;
		}
	};

	boolean isCancelled();
}
