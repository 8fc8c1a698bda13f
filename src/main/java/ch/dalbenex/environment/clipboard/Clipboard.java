/*
 * Wraps the SWT clipboard for copying and pasting literals, text and resources. To write, it asks
 * the FormatRegistry which formats every output supports and merges the outputs into one data
 * object per format. It then sets all formats in a single call. To read, it walks the formats
 * registered for the requested input class, and each format's transfers, then converts the first
 * content found. Resource paste reads the resource list transfer directly, applies one patch, and
 * may copy the pasted resources back. Each instance owns a native clipboard that dispose releases.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.INodeVisitor;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.patch.CompositePatch;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.clipboard.content.StringData;
import ch.dalbenex.environment.clipboard.content.TextOutput;
import ch.dalbenex.environment.clipboard.content.node.LiteralListTransfer;
import ch.dalbenex.environment.clipboard.content.node.LiteralOutput;
import ch.dalbenex.environment.clipboard.content.node.ResourceData;
import ch.dalbenex.environment.clipboard.content.node.ResourceDataListTransfer;
import ch.dalbenex.environment.clipboard.content.node.ResourceOutput;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.IFastContainment;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.collection.MultiMapOrdered;
import ch.dalbenex.util.collection.OrderedMap;
import ch.dalbenex.util.collection.OrderedSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class Clipboard implements IClipboardReader {
	/**
	 * Used only by clear, to overwrite the clipboard with content that no format reads.
	 */
	private final Transfer fNullTransfer;
	private final org.eclipse.swt.dnd.Clipboard fClipboard;
	private final ResourceDataListTransfer fResourceDataListTransfer;
	private final FormatRegistry fFormatRegistry;

	public Clipboard() {
		this(PlatformUI.getWorkbench().getDisplay());
	}

	public Clipboard(final Display display) {
		this(display, ObjectUtil.getClassLoader(Clipboard.class));
	}

	public Clipboard(final Display display, final ClassLoader classLoader) {
		this(display, classLoader, EnvironmentPlugin.getDefault().getFormatRegistry());
	}

	/**
	 * The shorter constructors fill in the workbench display, this class's class loader and the
	 * plugin's format registry.
	 */
	public Clipboard(final Display display, final ClassLoader classLoader, final FormatRegistry formatRegistry) {
		fNullTransfer = new NullTransfer();
		fFormatRegistry = formatRegistry;
		fClipboard = new org.eclipse.swt.dnd.Clipboard(display);
		fResourceDataListTransfer = new ResourceDataListTransfer(classLoader);
	}

	public void dispose() {
		fClipboard.dispose();
	}

	public void copyText(final String text) {
		copyLiterals(Collections.singletonList(new Literal(text)));
	}

	public void copyLiterals(final List<Literal> literals) {
		// An empty list clears the clipboard, so a later paste does not return older content.
		if (literals.isEmpty()) {
			clear();
			return;
		}

		final List<LiteralOutput> literalOutput = new ArrayList<LiteralOutput>(literals.size());
		for (final Literal literal : literals) {
			literalOutput.add(new LiteralOutput(literal));
		}
		setContents(literalOutput);
	}

	public void copyOrCutResources(final IReadJobExecutor readJobExecutor, final ch.dalbenex.core.Package pkg,
			final Iterable<Resource> resources, final boolean cut) {
		final List<ResourceOutput> resourceOutput = new ArrayList<ResourceOutput>();

		// Each resource becomes a ResourceOutput that records the cut flag. With no resources,
		// setContents clears the clipboard.
		for (final Resource resource : resources) {
			resourceOutput.add(new ResourceOutput(readJobExecutor, pkg, resource, cut));
		}
		setContents(resourceOutput);
	}

	public void copyResource(final IReadJobExecutor readJobExecutor, final ch.dalbenex.core.Package pkg,
			final Resource resource) {
		copyResources(readJobExecutor, pkg, Collections.singletonList(resource));
	}

	public void copyResources(final IReadJobExecutor readJobExecutor, final ch.dalbenex.core.Package pkg,
			final Iterable<Resource> resources) {
		copyOrCutResources(readJobExecutor, pkg, resources, false);
	}

	public void cutResource(final IReadJobExecutor executor, final ch.dalbenex.core.Package pkg,
			final Resource resource) {
		cutResources(executor, pkg, Collections.singletonList(resource));
	}

	public void cutResources(final IReadJobExecutor readJobExecutor, final ch.dalbenex.core.Package pkg,
			final Iterable<Resource> resources) {
		copyOrCutResources(readJobExecutor, pkg, resources, true);
	}

	@Override
	public List<Literal> pasteLiterals() {
		final LiteralListTransfer.LiteralList literals = getContentOrNull(LiteralListTransfer.LiteralList.class);
		if (literals != null) {
			return literals.asList();
		}
		return Collections.emptyList();
	}

	@Override
	public List<Resource> pasteResources(final ch.dalbenex.core.Package package_, final IModifiable modifiable,
			final boolean deepCopy) {
		final CompositePatch patchList = new CompositePatch();
		// Anything that is not a ResourceDataList, including no content, gives an empty result.
		final ResourceDataListTransfer.ResourceDataList resourceDataList = ObjectUtil.castOrNull(
				fClipboard.getContents(fResourceDataListTransfer), ResourceDataListTransfer.ResourceDataList.class);
		if (resourceDataList == null) {
			return Collections.emptyList();
		}
		// Collects the changes into patchList without applying them, so the whole paste becomes
		// one "Paste Resources" update.
		final OrderedMap<Resource, Resource> pastedResourceList = ResourceData.getResources(
				MultiMapOrdered.singleton(package_, resourceDataList), modifiable, patchList, deepCopy);
		// Evaluated before the patch is applied, by comparing each clipboard entry's original
		// resource with what the paste produced.
		final boolean updateClipboard = updateClipboard(resourceDataList, pastedResourceList.values());

		Update.applyPatch(modifiable, patchList, "Paste Resources");
		if (deepCopy) {
			// Name conflicts are resolved only for deep copies, and only after the patch has
			// created the resources.
			ResourceData.fixNameConflicts(modifiable, pastedResourceList);
		}
		if (updateClipboard) {
			// Replaces the clipboard with the pasted resources, so the next paste refers to them.
			copyResources(modifiable, package_, pastedResourceList.values());
		}
		return pastedResourceList.values();
	}

	/**
	 * Walks both lists in step by index, so pastedResourceList must be at least as long as
	 * resourceDataList. For example, if entry 0 pasted as its original and entry 1 gave a
	 * different resource while needsCopy is false, the result is true.
	 */
	private static boolean updateClipboard(final ResourceDataListTransfer.ResourceDataList resourceDataList,
			final List<Resource> pastedResourceList) {
		int i = 0;
		for (final ResourceData resourceData : resourceDataList) {
			if (!resourceData.getOriginalResource().equals(pastedResourceList.get(i)) && !resourceData.needsCopy()) {
				return true;
			}
			i++;
		}
		return false;
	}

	@Override
	public boolean hasResourcesOnClipboard() {
		if (fClipboard.getContents(fResourceDataListTransfer) != null) {
			return true;
		}
		return false;
	}

	public void clear() {
		// SWT needs at least one data/transfer pair, so a placeholder under the null transfer
		// replaces whatever was there.
		fClipboard.setContents(new Object[] { "dummy" }, new Transfer[] { fNullTransfer });
	}

	public void setContents(final IClipboardOutput output) {
		setContents(Collections.singletonList(output));
	}

	public void setContents(final List<? extends IClipboardOutput> outputList) {
		if (outputList.isEmpty()) {
			clear();
			return;
		}
		// Only formats that every output supports are kept.
		final IFastContainment<IFormat<?>> supportedFormats = getSupportedFormats(outputList);
		if (supportedFormats.isEmpty()) {
			// The log names a class only when there is a single output; with several, the empty
			// intersection is dropped silently.
			if (outputList.size() == 1) {
				Assert.logInfo("no format found for output: " + outputList.get(0).getClass().getName());
			}
			return;
		}

		// Kept as parallel lists: addData appends to both or to neither, so index i of the data
		// always matches index i of the transfers.
		final List<Object> transferData = new ArrayList<Object>(supportedFormats.size());
		final List<Transfer> transfer = new ArrayList<Transfer>(supportedFormats.size());

		for (final IFormat<?> format : supportedFormats) {
			addData(outputList, transferData, transfer, format);
		}
		fClipboard.setContents(transferData.toArray(), transfer.toArray(new Transfer[transfer.size()]));
	}

	private <D extends IClipboardData<D>> void addData(final List<? extends IClipboardOutput> contentList,
			final List<Object> transferData, final List<Transfer> transfer, final IFormat<D> format) {
		final D content = contentToClipboard(contentList, format);
		if (content == null) {
			return;
		}

		transferData.add(content.getTransferData());
		transfer.add(format.getTransfer(content));
	}

	@CheckForNull
	private <D extends IClipboardData<D>> D contentToClipboard(final List<? extends IClipboardOutput> contentList,
			final IFormat<D> format) {
		// Every output is converted and merged into the first one's data. If any pair cannot
		// merge, the method returns null and that format is left off the clipboard.
		final Iterator<? extends IClipboardOutput> itContent = contentList.iterator();
		if (!itContent.hasNext()) {
			return null;
		}

		final D mergedData = getData(itContent.next(), format);

		while (itContent.hasNext()) {
			final D data = getData(itContent.next(), format);

			if (!mergedData.canMerge(data)) {
				return null;
			}

			mergedData.merge(data);
		}
		return mergedData;
	}

	private <D extends IClipboardData<D>> D getData(final IClipboardOutput content, final IFormat<D> format) {
		return fFormatRegistry.convert(content, format);
	}

	private IFastContainment<IFormat<?>> getSupportedFormats(final List<? extends IClipboardOutput> contentList) {
		final Iterator<? extends IClipboardOutput> itContent = contentList.iterator();
		if (!itContent.hasNext()) {
			return new OrderedSet();
		}

		// The running intersection keeps the first output's order. For example, {text, literal}
		// and {literal, html} leave {literal}.
		IOrderedSet<IFormat<?>> supportedFormats = getSupportedFormats(itContent.next());

		while (itContent.hasNext()) {
			supportedFormats = CollectionUtil.intersectOrdered(supportedFormats, getSupportedFormats(itContent.next()));
		}

		return supportedFormats;
	}

	private IOrderedSet<IFormat<?>> getSupportedFormats(final IClipboardOutput content) {
		return fFormatRegistry.getFormats(content);
	}

	public void putText(final String text) {
		setContents(new TextOutput(text));
	}

	@Override
	@CheckForNull
	public String getText() {
		final StringData textOrNull = getContentOrNull(StringData.class);
		if (textOrNull == null) {
			return null;
		}
		return textOrNull.toDalbenexText();
	}

	public void cutNode(final IReadJobExecutor executor, final ch.dalbenex.core.Package pkg, final INode node) {
		// Resources are cut, but literals can only be copied, so a literal node is put on the
		// clipboard unchanged.
		node.accept(new INodeVisitor() {
			@Override
			public void visit(final Resource resource) {
				cutResource(executor, pkg, resource);
			}

			@Override
			public void visit(final Literal literal) {
				copyLiterals(Collections.singletonList(literal));
			}
		});
	}

	@Override
	@CheckForNull
	public <T extends IClipboardInput> T getContentOrNull(final Class<T> outputClass) {
		// The registry's format order sets the preference: the first format that yields content
		// wins.
		for (final IFormat<?> format : fFormatRegistry.getFormats(outputClass)) {
			final T content = getContentOrNull(format, outputClass);
			if (content != null) {
				return content;
			}
		}
		return null;
	}

	@CheckForNull
	private <O extends IClipboardInput, T extends IClipboardData<T>> O getContentOrNull(final IFormat<T> format,
			final Class<O> outputClass) {
		// A transfer with no content, or whose data the format cannot build, falls through to the
		// next transfer.
		for (final Transfer transfer : format.getTransfers()) {
			final Object contents = fClipboard.getContents(transfer);
			if (contents != null) {
				final T content = format.createData(transfer, contents);
				if (content != null) {
					return fFormatRegistry.convert(content, format, outputClass);
				}
			}
		}
		return null;
	}
}
