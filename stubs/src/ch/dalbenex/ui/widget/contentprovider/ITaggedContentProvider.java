/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.contentprovider;

/**
 * A content provider whose elements carry a tag (e.g. checked or not): the content of a tag is the elements with that
 * tag. Updates are made between {@link #beginUpdate(boolean, Object)} and {@link #endUpdate()}.
 * 
 * @param <T>
 *           the tag
 * @param <E>
 *           the elements
 */
public interface ITaggedContentProvider<T, E> extends IContentProvider<T, E> {

	/**
	 * @param replace
	 *           whether the update replaces the content: every element not updated gets the tag {@code otherTag}
	 * @param otherTag
	 *           the tag of the elements not updated
	 */
	void beginUpdate(boolean replace, T otherTag);

	/** Gives the elements the tag. */
	void update(T tag, Iterable<E> elements);

	void endUpdate();

	/** @return all elements, whatever their tag */
	Iterable<E> getFullContent();
}
