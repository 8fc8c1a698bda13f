/*
 * Declares self-typed clipboard data that yields a transfer object and merges with its own kind.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.util.IMergeable;

public interface IClipboardData<T extends IClipboardData<T>> extends IMergeable<T> {

    Object getTransferData();

    boolean canMerge(T that);
}
