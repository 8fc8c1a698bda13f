/*
 * Moves serializable Java objects through the clipboard as Java serialization bytes under one
 * registered SWT type. Writing serializes the object and hands the bytes to the byte-array base
 * class; reading takes the bytes back and deserializes them with the given class loader and an
 * allow-list filter. On the read side an unsupported type, missing bytes and a failed read all
 * give null, while a failure while writing is thrown.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.io.ClassloaderObjectInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.annotation.CheckForNull;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class SerializableTransfer extends ByteArrayTransfer {

    private static final String TYPE = "SerializableTransfer";

    private static final int TYPE_ID = registerType(TYPE);

    /** The clipboard holds model objects in plain collections: other classes on the clipboard are refused. */
    private static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config.createFilter("ch.dalbenex.**;java.lang.*;java.util.*;!*");

    /**
     * Passed to the object input stream on every read.
     */
    private final ClassLoader fClassLoader;

    public SerializableTransfer(ClassLoader classLoader) {
        fClassLoader = classLoader;
    }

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
        // Null or non-serializable objects are skipped silently, and nothing is written for this
        // type.
        if (rawObject == null || (rawObject instanceof Serializable == false)) {
            return;
        }

        // Only writes when the requested clipboard type is this transfer's type.
        if (isSupportedType(transferData)) {
            try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                    ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);) {
                objectOut.writeObject(rawObject);
                super.javaToNative(byteOut.toByteArray(), transferData);
            } catch (IOException e) {
                throw Assert.fail("Could not copy Object to clipboard. Reason: " + e);
            }
        }
    }

    @Override
    @CheckForNull
    public Serializable nativeToJava(TransferData transferData) {
        if (!isSupportedType(transferData)) {
            return null;
        }

        // The base class returns the raw bytes stored for this type, or null when there are none.
        final byte[] buffer = (byte[]) super.nativeToJava(transferData);

        if (buffer == null) {
            return null;
        }

        try (ByteArrayInputStream byteIn = new ByteArrayInputStream(buffer);
                ObjectInputStream objectIn = new ClassloaderObjectInputStream(byteIn, fClassLoader);) {
            // Set before readObject, because the filter must be in place before any object is
            // read; a class outside ch.dalbenex and its subpackages, java.lang or java.util makes
            // the read throw, which the catch below turns into null.
            objectIn.setObjectInputFilter(CLASS_FILTER);
            return (Serializable) objectIn.readObject();
        } catch (IOException e) {
            Assert.logInfo(e);
            return null;
        } catch (ClassNotFoundException e) {
            Assert.logInfo(e);
            return null;
        }
    }
}
