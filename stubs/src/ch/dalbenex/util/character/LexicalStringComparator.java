/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.character;

import java.util.Comparator;

/**
 * Orders strings as a reader expects: case-insensitive, with runs of digits compared by their numeric value
 * ("a2" before "a10"). Ties are broken by the plain string order, so that the order is total.
 */
public final class LexicalStringComparator implements Comparator<String> {

	public static final Comparator<String> DEFAULT = new LexicalStringComparator();

	private LexicalStringComparator() {
	}

	@Override
	public int compare(String a, String b) {
		int i = 0;
		int j = 0;
		while (i < a.length() && j < b.length()) {
			char ca = a.charAt(i);
			char cb = b.charAt(j);
			if (Character.isDigit(ca) && Character.isDigit(cb)) {
				int endA = digitsEnd(a, i);
				int endB = digitsEnd(b, j);
				int result = compareNumbers(a.substring(i, endA), b.substring(j, endB));
				if (result != 0) {
					return result;
				}
				i = endA;
				j = endB;
			} else {
				int result = Character.compare(Character.toLowerCase(Character.toUpperCase(ca)),
						Character.toLowerCase(Character.toUpperCase(cb)));
				if (result != 0) {
					return result;
				}
				i++;
				j++;
			}
		}
		int result = Integer.compare(a.length() - i, b.length() - j);
		return result != 0 ? result : a.compareTo(b);
	}

	private static int digitsEnd(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end;
	}

	private static int compareNumbers(String a, String b) {
		String x = stripLeadingZeros(a);
		String y = stripLeadingZeros(b);
		if (x.length() != y.length()) {
			return Integer.compare(x.length(), y.length());
		}
		return x.compareTo(y);
	}

	private static String stripLeadingZeros(String digits) {
		int k = 0;
		while (k < digits.length() - 1 && digits.charAt(k) == '0') {
			k++;
		}
		return digits.substring(k);
	}
}
