/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of statements pointing to an object. */
package ch.dalbenex.core.listener;

import ch.dalbenex.core.Statement;

/** Hears of statements with a given object being added or removed. */
public interface IAddRemoveListener {

	void added(Statement statement);

	void removed(Statement statement);
}
