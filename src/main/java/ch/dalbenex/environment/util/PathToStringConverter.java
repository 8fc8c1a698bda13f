/*
 * Converts an IPath to its portable string form, which uses '/' separators on every platform.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.util.convert.IConverter;

import org.eclipse.core.runtime.IPath;

public final class PathToStringConverter implements IConverter<IPath, String> {

    @Override
    public String convert(IPath from) {
        return from.toPortableString();
    }

}
