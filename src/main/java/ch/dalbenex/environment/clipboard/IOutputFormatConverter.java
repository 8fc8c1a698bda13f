/*
 * Declares a converter from a clipboard output type to data in one format.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.util.convert.IConverter;

public interface IOutputFormatConverter<I extends IClipboardOutput, D extends IClipboardData<D>> extends IConverter<I, D> {

    IFormat<D> getFormat();

    D convert(I input);
}
