/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a text value node. */
package ch.dalbenex.core;

/**
 * A text value (attribute values such as names, comments, numbers). {@link #toString()} is the text.
 */
public final class Literal implements INode {

	private final String fValue;

	public Literal(String value) {
		if (value == null) {
			throw new IllegalArgumentException("A literal needs a value");
		}
		fValue = value;
	}

	@Override
	public void accept(INodeVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return fValue.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Literal)) {
			return false;
		}
		return fValue.equals(((Literal) obj).fValue);
	}

	/** @return the text of the literal */
	@Override
	public String toString() {
		return fValue;
	}
}
