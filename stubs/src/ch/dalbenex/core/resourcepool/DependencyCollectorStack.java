/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the collectors of nested read jobs. */
package ch.dalbenex.core.resourcepool;

import ch.dalbenex.core.dependency.IDependencyCollector;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.CheckForNull;

/**
 * The dependency collectors of the read jobs running nested in one another, per thread: the innermost on top.
 */
public class DependencyCollectorStack {

	private final ThreadLocal<Deque<IDependencyCollector>> fStack = new ThreadLocal<Deque<IDependencyCollector>>() {
		@Override
		protected Deque<IDependencyCollector> initialValue() {
			return new ArrayDeque<IDependencyCollector>();
		}
	};

	public DependencyCollectorStack() {
		// empty
	}

	/** A read job with this collector starts on the current thread. */
	public void push(IDependencyCollector collector) {
		fStack.get().push(collector);
	}

	/** The innermost read job of the current thread ended. */
	public IDependencyCollector pop() {
		return fStack.get().pop();
	}

	/** @return the collector of the innermost read job of the current thread, null if none runs */
	@CheckForNull
	public IDependencyCollector peek() {
		return fStack.get().peek();
	}

	public boolean isEmpty() {
		return fStack.get().isEmpty();
	}
}
