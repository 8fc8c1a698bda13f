/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a GUID id with its text forms. */
package ch.dalbenex.core.id;

import java.math.BigInteger;
import java.util.UUID;

/**
 * A 128 bit GUID. Parses the GUID text "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx" and the compact form "0$..." (the number
 * written in base 62 with the digits 0-9, A-Z, a-z). {@link #toString()} always prints the GUID text.
 */
public final class NodeId implements INodeId {

	/** Prefix of the compact form. */
	public static final String COMPACT_PREFIX = "0$";

	private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final BigInteger BASE = BigInteger.valueOf(DIGITS.length());
	private static final BigInteger LIMIT = BigInteger.ONE.shiftLeft(128);

	private final long fHigh;
	private final long fLow;

	private NodeId(long high, long low) {
		fHigh = high;
		fLow = low;
	}

	/** @return a fresh random GUID */
	public static NodeId random() {
		UUID uuid = UUID.randomUUID();
		return new NodeId(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
	}

	/**
	 * Parses the GUID text or the compact "0$..." form.
	 * 
	 * @throws NumberFormatException
	 *            if the text is neither
	 */
	public static NodeId parse(String text) throws NumberFormatException {
		String trimmed = text.trim();
		if (trimmed.startsWith(COMPACT_PREFIX)) {
			return parseCompact(trimmed.substring(COMPACT_PREFIX.length()), text);
		}
		return parseGuid(trimmed, text);
	}

	private static NodeId parseGuid(String guid, String original) {
		String[] parts = guid.split("-", -1);
		int[] lengths = { 8, 4, 4, 4, 12 };
		if (parts.length != lengths.length) {
			throw new NumberFormatException("Not a GUID: " + original);
		}
		StringBuilder hex = new StringBuilder(32);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() != lengths[i]) {
				throw new NumberFormatException("Not a GUID: " + original);
			}
			hex.append(parts[i]);
		}
		for (int i = 0; i < hex.length(); i++) {
			if (Character.digit(hex.charAt(i), 16) < 0) {
				throw new NumberFormatException("Not a GUID: " + original);
			}
		}
		long high = Long.parseUnsignedLong(hex.substring(0, 16), 16);
		long low = Long.parseUnsignedLong(hex.substring(16), 16);
		return new NodeId(high, low);
	}

	private static NodeId parseCompact(String digits, String original) {
		if (digits.isEmpty()) {
			throw new NumberFormatException("Not a compact GUID: " + original);
		}
		BigInteger value = BigInteger.ZERO;
		for (int i = 0; i < digits.length(); i++) {
			int digit = DIGITS.indexOf(digits.charAt(i));
			if (digit < 0) {
				throw new NumberFormatException("Not a compact GUID: " + original);
			}
			value = value.multiply(BASE).add(BigInteger.valueOf(digit));
		}
		if (value.compareTo(LIMIT) >= 0) {
			throw new NumberFormatException("Compact GUID out of range: " + original);
		}
		return new NodeId(value.shiftRight(64).longValue(), value.longValue());
	}

	@Override
	public String toString() {
		return new UUID(fHigh, fLow).toString();
	}

	@Override
	public int hashCode() {
		return Long.hashCode(fHigh) * 31 + Long.hashCode(fLow);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeId)) {
			return false;
		}
		NodeId other = (NodeId) obj;
		return fHigh == other.fHigh && fLow == other.fLow;
	}
}
