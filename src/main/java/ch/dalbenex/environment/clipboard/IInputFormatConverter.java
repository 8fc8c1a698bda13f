/*
 * Declares a converter from data in one format to a clipboard input type.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.util.convert.IConverter;

public interface IInputFormatConverter<D extends IClipboardData<D>, O extends IClipboardInput> extends IConverter<D, O> {

    IFormat<D> getFormat();

    O convert(D data);
}
