/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: an immutable state of the pool. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.index.IIndex;
import ch.dalbenex.core.select.ISelectable;

import javax.annotation.CheckForNull;

/**
 * An immutable snapshot of the pool: all scopes, packages, resources, statements and indexes at one moment. A snapshot
 * is a read view itself: executing a read job on it runs the job on this snapshot.
 */
public interface IImmutableResourcePool extends IResourcePool, ISelectable {

	/**
	 * @param indexInterface
	 *           the interface the index is registered under ({@link IIndex#getIndexInterface()})
	 * @return the index of the snapshot, or null if none was set
	 */
	@CheckForNull
	<I extends IIndex<?>> I getIndex(Class<I> indexInterface);

	/**
	 * Which part of the pool a session sees. The stand-in has one layer that holds everything.
	 */
	final class ResourcePoolLayer {

		private static final ResourcePoolLayer ALL = new ResourcePoolLayer("all");

		private final String fName;

		private ResourcePoolLayer(String name) {
			fName = name;
		}

		/** @return the layer with the whole pool */
		public static ResourcePoolLayer all() {
			return ALL;
		}

		@Override
		public String toString() {
			return fName;
		}
	}
}
