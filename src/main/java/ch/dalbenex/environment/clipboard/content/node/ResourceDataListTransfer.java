/*
 * Serializes ResourceDataList objects to and from the clipboard under one registered type name.
 * The nested list gathers ResourceData entries in insertion order and reports its size. It merges
 * other lists by appending their entries and offers itself as the object to serialize. Writing
 * asserts the object's type before serializing, and reading casts the result back.
 */
package ch.dalbenex.environment.clipboard.content.node;

import ch.dalbenex.environment.clipboard.IClipboardData;
import ch.dalbenex.environment.clipboard.IClipboardInput;
import ch.dalbenex.environment.clipboard.SerializableTransfer;
import ch.dalbenex.util.Assert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.swt.dnd.TransferData;

public class ResourceDataListTransfer extends SerializableTransfer {

	/**
	 * The format name, reported with TYPE_ID at the same index by getTypeNames and getTypeIds.
	 */
	private static final String TYPE = "ch.dalbenex.ResourceDataList";

	public static class ResourceDataList implements Serializable, Iterable<ResourceData>, IClipboardData<ResourceDataList>, IClipboardInput {
		private static final long serialVersionUID = 1L;

		private final List<ResourceData> fResourceDatas = new ArrayList<>();

		@Override
		public Iterator<ResourceData> iterator() {
			return fResourceDatas.iterator();
		}

		public void add(ResourceData resourceData) {
			fResourceDatas.add(resourceData);
		}

		public int size() {
			// Counts entries, including those appended by merge.
			return fResourceDatas.size();
		}

		@Override
		public boolean canMerge(ResourceDataList list) {
			// Merging only concatenates, so it is always allowed.
			return true; // resource data list can always be merged
		}

		@Override
		public void merge(ResourceDataList list) {
			// Keeps order: this list's entries come first and the other list's follow. The
			// argument is not modified.
			fResourceDatas.addAll(list.fResourceDatas);
		}

		@Override
		public Object getTransferData() {
			// The list itself is the payload passed to serialization.
			return this;
		}
	}

	/**
	 * Registered with the platform when the class loads.
	 */
	private static final int TYPE_ID = registerType(TYPE);

	public ResourceDataListTransfer(ClassLoader classLoader) {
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
		// Only a ResourceDataList may be written.
		Assert.assertInstanceOf(rawObject, ResourceDataList.class);
		super.javaToNative(rawObject, transferData);
	}

	@Override
	@CheckForNull
	public ResourceDataList nativeToJava(TransferData transferData) {
		// Null is possible here; otherwise the result is cast to ResourceDataList.
		return (ResourceDataList) super.nativeToJava(transferData);
	}
}
