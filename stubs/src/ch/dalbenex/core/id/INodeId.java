/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: identity of a resource or a statement. */
package ch.dalbenex.core.id;

/**
 * The identity of a resource or a statement: a 128 bit GUID. {@link #toString()} gives the canonical GUID text
 * ("xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx"); ids are equal when their GUIDs are equal.
 */
public interface INodeId extends java.io.Serializable {

	@Override
	String toString();

	@Override
	boolean equals(Object obj);

	@Override
	int hashCode();
}
