package ch.dalbenex.environment.dialog;

import javax.annotation.CheckForNull;

/**
 * Creates a new element from the text the user typed into a selection dialog's filter.
 *
 * @param <T> the type of the created elements
 */
public interface IElementFactory<T> {

	/**
	 * @return the new element, or null if none was created (e.g. the user cancelled)
	 */
	@CheckForNull
	T create(String proposal);
}
