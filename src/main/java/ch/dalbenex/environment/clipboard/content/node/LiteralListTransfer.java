/*
 * Moves LiteralList objects through the clipboard by Java serialization under a single registered
 * type name. The nested list collects literals in order and merges other lists by appending them.
 * It also hands itself back as the transfer data, so the whole list object is what gets
 * serialized. Writing checks the object's type first, and reading casts the deserialized result
 * back to a LiteralList.
 */
package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.core.Literal;
import ch.dalbenex.environment.clipboard.IClipboardData;
import ch.dalbenex.environment.clipboard.IClipboardInput;
import ch.dalbenex.environment.clipboard.SerializableTransfer;
import ch.dalbenex.util.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.swt.dnd.TransferData;

public class LiteralListTransfer extends SerializableTransfer {

	/**
	 * The native format name. getTypeNames and getTypeIds return it together with TYPE_ID at the
	 * same index.
	 */
	private static final String TYPE = "ch.dalbenex.LiteralList";
	
	public static class LiteralList implements Serializable, Iterable<Literal>, IClipboardData<LiteralList>, IClipboardInput {
		private static final long serialVersionUID = 1L;
		
		private final List<Literal> fLiterals = new ArrayList<>();

		@Override
		public Iterator<Literal> iterator() {
			return fLiterals.iterator();
		}

		public void add(Literal literal) {
			fLiterals.add(literal);
		}

		@Override
		public boolean canMerge(LiteralList list) {
			// Any two lists can be combined, because merge only concatenates them.
			return true; // Literal list can always be merged
		}

		@Override
		public void merge(LiteralList list) {
			// Appends the other list's literals after this list's own. Duplicates are kept and the
			// other list is left unchanged.
			fLiterals.addAll(list.fLiterals);
		}

		@Override
		public Object getTransferData() {
			return this;
		}

		public List<Literal> asList() {
			// Read-only view over the live list, so later calls to add still show through it.
			return Collections.unmodifiableList(fLiterals);
		}
	}
	
	/**
	 * Registered once when the class loads, which turns the name into the id the platform uses.
	 */
	private static final int TYPE_ID = registerType(TYPE);

	public LiteralListTransfer(ClassLoader classLoader) {
		super(classLoader);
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
		// Rejects any object that is not a LiteralList before it is serialized.
		Assert.assertInstanceOf(rawObject, LiteralList.class);
		super.javaToNative(rawObject, transferData);
	}

	@Override
	@CheckForNull
	public LiteralList nativeToJava(TransferData transferData) {
		// May return null, as the annotation says. A non-null result is cast to LiteralList.
		return (LiteralList) super.nativeToJava(transferData);
	}
}
