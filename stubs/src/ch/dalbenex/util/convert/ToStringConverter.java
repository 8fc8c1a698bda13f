/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.convert;

/**
 * Converts any value to its string (String.valueOf).
 */
public final class ToStringConverter implements IConverter<Object, String> {

	public static final ToStringConverter INSTANCE = new ToStringConverter();

	private ToStringConverter() {
	}

	@Override
	public String convert(Object from) {
		return String.valueOf(from);
	}
}
