/*
 * Base class for a clipboard format backed by exactly one SWT transfer. The same transfer is used
 * for writing whatever the content, and it is the only transfer tried when reading. Equality
 * depends on the concrete class and the transfer, so formats can act as set members and keys.
 */
package ch.dalbenex.environment.clipboard;

import org.eclipse.swt.dnd.Transfer;

public abstract class Format<D extends IClipboardData<D>> implements IFormat<D> {

	private final Transfer fTransfer;

	public Format(final Transfer tranfer) {
		fTransfer = tranfer;
	}

	/**
	 * The content is ignored; every write uses the single transfer.
	 */
	@Override
	public Transfer getTransfer(final D content) {
		return fTransfer;
	}

	@Override
	public Transfer[] getTransfers() {
		return new Transfer[] { fTransfer };
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fTransfer.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Format<?> other = (Format<?>) obj;
		if (!fTransfer.equals(other.fTransfer)) {
			return false;
		}
		return true;
	}

}
