/*
 * Declares a provider that registers its format converters into a given storage.
 */
package ch.dalbenex.environment.clipboard;

public interface IClipboardFormatProvider {

    void registerResourceFormats(IFormatStorage formatStorage);
}
