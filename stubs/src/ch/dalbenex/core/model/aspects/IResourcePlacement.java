/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: where a new resource goes. */
package ch.dalbenex.core.model.aspects;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;

/** Where a new resource is placed: owned by a resource through a relation, or as a root resource of a package. */
public interface IResourcePlacement {

	<R> R accept(IResourcePlacementVisitor<R> visitor);

	interface IResourcePlacementVisitor<R> {

		R visit(AggregatedPlacement aggregatedPlacement);

		R visit(RootResourcePlacement rootResourcePlacement);
	}

	/** Owned by a resource through an own relation. */
	final class AggregatedPlacement implements IResourcePlacement {

		private final PackagedResource fOwner;
		private final INode fOwnRelation;

		public AggregatedPlacement(PackagedResource owner, INode ownRelation) {
			fOwner = owner;
			fOwnRelation = ownRelation;
		}

		public PackagedResource getOwner() {
			return fOwner;
		}

		@Override
		public <R> R accept(IResourcePlacementVisitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public int hashCode() {
			return fOwner.hashCode() * 31 + fOwnRelation.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof AggregatedPlacement)) {
				return false;
			}
			AggregatedPlacement other = (AggregatedPlacement) obj;
			return fOwner.equals(other.fOwner) && fOwnRelation.equals(other.fOwnRelation);
		}
	}

	/** A root resource of a package. */
	final class RootResourcePlacement implements IResourcePlacement {

		private final Package fPackage;

		public RootResourcePlacement(Package pkg) {
			fPackage = pkg;
		}

		public Package getPackage() {
			return fPackage;
		}

		@Override
		public <R> R accept(IResourcePlacementVisitor<R> visitor) {
			return visitor.visit(this);
		}

		@Override
		public int hashCode() {
			return fPackage.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof RootResourcePlacement && fPackage.equals(((RootResourcePlacement) obj).fPackage);
		}
	}
}
