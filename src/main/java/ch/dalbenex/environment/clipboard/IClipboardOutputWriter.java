/*
 * Declares a sink that accepts clipboard output objects one at a time.
 */
package ch.dalbenex.environment.clipboard;

public interface IClipboardOutputWriter {

    void add(IClipboardOutput content);

}
