/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of created and disposed resources. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;

public interface IResourceListener {

	void created(Package pkg, INode resource);

	void disposed(Package pkg, INode resource);

	/** Ignores everything; subclasses override what they need. */
	class Stub implements IResourceListener {

		@Override
		public void created(Package pkg, INode resource) {
			// ignored
		}

		@Override
		public void disposed(Package pkg, INode resource) {
			// ignored
		}
	}
}
