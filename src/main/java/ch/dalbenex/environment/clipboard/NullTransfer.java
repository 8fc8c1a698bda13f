/*
 * Registers an SWT byte-array transfer type named Null that carries no content: writing puts a
 * one-byte array on the clipboard whatever object is given, and reading always returns null.
 */
package ch.dalbenex.environment.clipboard;

import javax.annotation.CheckForNull;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class NullTransfer extends ByteArrayTransfer {

    private static final String TYPE = "Null";

    private static final int TYPE_ID = registerType(TYPE);

    @Override
    protected String[] getTypeNames() {
        return new String[] { TYPE };
    }

    @Override
    protected int[] getTypeIds() {
        return new int[] { TYPE_ID };
    }

    @Override
    public void javaToNative(Object rawObject, TransferData transferData) {
        // The given object is ignored; a single zero byte is written so the type is still present.
        final byte[] dummy = new byte[1];
        super.javaToNative(dummy, transferData);
    }

    @Override
    @CheckForNull
    public Object nativeToJava(TransferData transferData) {
        return null;
    }
}
