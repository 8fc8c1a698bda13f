package ch.dalbenex.environment.clipboard.content;

import ch.dalbenex.environment.clipboard.IClipboardData;

/**
 * @param <T>
 *            a type that can be plugged into a ClipboardFormat.
 */
public abstract class LocalSelectionData<D, T extends LocalSelectionData<D, T>> implements IClipboardData<T> {
	/**
	 * The shared local selection hands back this exact object in the same process.
	 */
	protected D fData;


	protected LocalSelectionData(D data) {
		fData = data;
	}

	@Override
	public boolean canMerge(T other) {
		// Local selections are never merged; each copy replaces the previous one.
		return false;
	}

	@Override
	public void merge(T other) {
		// Do nothing
	}

	@SuppressWarnings("boxing")
	@Override
	public D getTransferData() {
		// Side effect: the data is placed in the process-wide LocalSelectionTransfer on every
		// call.
		LocalSelectionTransferUtil.setSelection(fData);
		return fData;
	}

}
