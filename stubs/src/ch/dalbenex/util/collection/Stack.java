/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.collection;

import java.util.ArrayDeque;

/**
 * A last-in-first-out stack (null elements are not allowed).
 */
public class Stack<T> {

	private final ArrayDeque<T> fElements = new ArrayDeque<>();

	public void push(T element) {
		fElements.push(element);
	}

	/**
	 * @throws java.util.NoSuchElementException if the stack is empty
	 */
	public T pop() {
		return fElements.pop();
	}

	public boolean isEmpty() {
		return fElements.isEmpty();
	}
}
