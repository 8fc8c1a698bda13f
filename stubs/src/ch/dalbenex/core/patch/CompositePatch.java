/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a patch built change by change. */
package ch.dalbenex.core.patch;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Statement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A patch that records the changes given to it, in order. As an {@link ISimplePatchVisitor} it records what another
 * patch gives it: <code>other.iterateAllPatches(composite)</code> appends the other patch.
 */
public class CompositePatch implements IPatch, ISimplePatchVisitor {

	private final List<ISimplePatch> fPatches = new ArrayList<ISimplePatch>();

	public CompositePatch() {
		// empty
	}

	@Override
	public void create(final Package pkg, final INode node) {
		fPatches.add(new SimplePatch() {
			@Override
			public void accept(ISimplePatchVisitor visitor) {
				visitor.create(pkg, node);
			}
		});
	}

	@Override
	public void dispose(final Package pkg, final INode node) {
		fPatches.add(new SimplePatch() {
			@Override
			public void accept(ISimplePatchVisitor visitor) {
				visitor.dispose(pkg, node);
			}
		});
	}

	@Override
	public void add(final Statement statement, final IStatementPosition position) {
		fPatches.add(new SimplePatch() {
			@Override
			public void accept(ISimplePatchVisitor visitor) {
				visitor.add(statement, position);
			}
		});
	}

	@Override
	public void remove(final Statement statement, final IStatementPosition position) {
		fPatches.add(new SimplePatch() {
			@Override
			public void accept(ISimplePatchVisitor visitor) {
				visitor.remove(statement, position);
			}
		});
	}

	@Override
	public void modify(final Statement oldStatement, final Statement newStatement) {
		fPatches.add(new SimplePatch() {
			@Override
			public void accept(ISimplePatchVisitor visitor) {
				visitor.modify(oldStatement, newStatement);
			}
		});
	}

	@Override
	public Iterator<? extends ISimplePatch> getSimplePatchIterator() {
		return Collections.unmodifiableList(fPatches).iterator();
	}

	@Override
	public void iterateAllPatches(ISimplePatchVisitor visitor) {
		for (ISimplePatch patch : new ArrayList<ISimplePatch>(fPatches)) {
			patch.accept(visitor);
		}
	}

	@Override
	public boolean isEmpty() {
		return fPatches.isEmpty();
	}

	/** @return the number of elementary changes */
	public int size() {
		return fPatches.size();
	}

	@Override
	public String toString() {
		return fPatches.toString();
	}

	private abstract static class SimplePatch implements ISimplePatch {

		@Override
		public String toString() {
			final StringBuilder b = new StringBuilder();
			accept(new ISimplePatchVisitor() {
				@Override
				public void create(Package pkg, INode node) {
					b.append("create ").append(node).append(" in ").append(pkg);
				}

				@Override
				public void dispose(Package pkg, INode node) {
					b.append("dispose ").append(node).append(" in ").append(pkg);
				}

				@Override
				public void add(Statement statement, IStatementPosition position) {
					b.append("add ").append(statement).append(' ').append(position);
				}

				@Override
				public void remove(Statement statement, IStatementPosition position) {
					b.append("remove ").append(statement).append(' ').append(position);
				}

				@Override
				public void modify(Statement oldStatement, Statement newStatement) {
					b.append("modify ").append(oldStatement).append(" to ").append(newStatement);
				}
			});
			return b.toString();
		}
	}
}
