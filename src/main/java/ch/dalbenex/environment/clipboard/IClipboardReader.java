/*
 * Declares read access to the clipboard: a typed content lookup that may return null, text that
 * may be null, a check for resources, and pasting resources or literals into the model.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.update.IModifiable;

import java.util.List;

import javax.annotation.CheckForNull;

public interface IClipboardReader {

    @CheckForNull
    <T extends IClipboardInput> T getContentOrNull(Class<T> type);

    @CheckForNull
    String getText();

    boolean hasResourcesOnClipboard();

    List<Resource> pasteResources(Package currentPackage, IModifiable modifiable, boolean asCopy);

    List<Literal> pasteLiterals();
}
