/*
 * Declares the registration side: adding an output or input converter for a class under the
 * converter's own format.
 */
package ch.dalbenex.environment.clipboard;

public interface IFormatStorage {

    <T extends IClipboardOutput> void registerOutputTypeFormat(Class<T> type, IOutputFormatConverter<T, ?> formatter);

    <T extends IClipboardInput> void registerInputTypeFormat(Class<T> type, IInputFormatConverter<?, T> formatter);

}
