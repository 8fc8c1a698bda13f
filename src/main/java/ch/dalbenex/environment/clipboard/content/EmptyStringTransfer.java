/*
 * Carries an empty string through the SWT clipboard under its own registered type name. Writing
 * stores one placeholder byte whatever object is given. Reading ignores the native data and
 * returns the empty string, so a round trip of "" yields "".
 */
package ch.dalbenex.environment.clipboard.content;

import javax.annotation.CheckForNull;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class EmptyStringTransfer extends ByteArrayTransfer {

	public static final String EMPTY_STRING = "";
	private static final String TYPE = "EmptyString";
	private static final int TYPE_ID = registerType(TYPE);
	/**
	 * Declared after TYPE_ID, so the id is set before the shared instance is created.
	 */
	private static final Transfer sInstance = new EmptyStringTransfer();

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE };
	}

	/**
	 * Writes a single dummy byte regardless of the given object.
	 */
	@Override
	public void javaToNative(Object rawObject, TransferData transferData) {
		byte[] dummy = new byte[1];
		super.javaToNative(dummy, transferData);
	}

	/**
	 * Always yields the empty string.
	 */
	@Override
	@CheckForNull
	public Object nativeToJava(TransferData transferData) {
		return EMPTY_STRING;
	}

	public static Transfer getInstance() {
		return sInstance;
	}

}
