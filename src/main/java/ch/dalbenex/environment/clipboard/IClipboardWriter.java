/*
 * Extends the output writer with overloads for model nodes and plain text.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.core.INode;

public interface IClipboardWriter extends IClipboardOutputWriter {

    void add(INode content);

    void add(String text);

}
