/*
 * Marks types that output converters turn into clipboard data.
 */
package ch.dalbenex.environment.clipboard;

public interface IClipboardOutput {

}
