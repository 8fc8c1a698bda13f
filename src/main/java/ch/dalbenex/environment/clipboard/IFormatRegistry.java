/*
 * Declares the lookup side of the registry: which formats exist for an output instance or input
 * class, and conversion from output to data and from data to input.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.util.collection.IOrderedSet;

public interface IFormatRegistry {

    IOrderedSet<IFormat<?>> getFormats(Class<? extends IClipboardInput> outputClass);

    IOrderedSet<IFormat<?>> getFormats(IClipboardOutput content);

    <T extends IClipboardData<T>> T convert(IClipboardOutput content, IFormat<T> format);

    <T extends IClipboardData<T>, O extends IClipboardInput> O convert(T data, IFormat<T> format, Class<O> outputClass);
}
