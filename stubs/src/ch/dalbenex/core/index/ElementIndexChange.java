/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: change of the element index. */
package ch.dalbenex.core.index;

/** The element index was replaced as a whole. */
public final class ElementIndexChange implements IIndexChange {

	public static final ElementIndexChange INDEX_REPLACED = new ElementIndexChange();

	private ElementIndexChange() {
		// constant only
	}

	@Override
	public String toString() {
		return "INDEX_REPLACED";
	}
}
