/*
 * Gathers nodes, text and clipboard outputs for one package and then writes them to a Clipboard in
 * a single step. Resources are collected separately from other outputs. writeTo refuses empty or
 * mixed content, and otherwise either copies or cuts the resources or sets the outputs.
 */
package ch.dalbenex.environment.clipboard;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.INodeVisitor;
import ch.dalbenex.core.Literal;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.environment.clipboard.content.node.LiteralOutput;
import ch.dalbenex.util.Reference;
import ch.dalbenex.util.character.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;

public class ClipboardWriter implements IClipboardWriter {
	private final ch.dalbenex.core.Package fPackage;
	private final List<Resource> fResources = new ArrayList<Resource>();
	private final List<IClipboardOutput> fClipboardOutput = new ArrayList<IClipboardOutput>();
	/**
	 * Null until the first output is added. After that it holds the output class while all outputs
	 * share one class, and holds null once two classes differ.
	 */
	@CheckForNull
	private Reference<Class<? extends IClipboardOutput>> fSingleContentType = null;

	public ClipboardWriter(final ch.dalbenex.core.Package pkg) {
		fPackage = pkg;
	}

	@Override
	public void add(final IClipboardOutput output) {
		if (fSingleContentType == null) {
			fSingleContentType = Reference.create(output.getClass());
		} else if (fSingleContentType.get() != output.getClass()) {
			fSingleContentType.set(null);
		}
		fClipboardOutput.add(output);
	}

	@Override
	public void add(final INode node) {
		// Resources are only collected here, while literals become outputs at once. Adding both
		// kinds makes the content mixed.
		node.accept(new INodeVisitor() {
			@Override
			public void visit(final Resource resource) {
				fResources.add(resource);
			}

			@Override
			public void visit(final Literal literal) {
				add(new LiteralOutput(literal));
			}
		});
	}

	@Override
	public void add(final String text) {
		// Platform line separators are turned into "\n" before the literal is built.
		add(new LiteralOutput(new Literal(text.replace(StringUtil.PLATFORM_LINESEPARATOR, "\n"))));
	}

	private boolean isContentValid() {
		if (hasMixedContent() || isEmpty()) {
			return false;
		}

		return true;
	}

	private boolean hasMixedContent() {
		// True only when resources and other outputs are both present.
		if (!fResources.isEmpty() && !fClipboardOutput.isEmpty()) {
			return true;
		}
		return false;
	}

	private boolean isEmpty() {
		// True only when both lists are empty, because the list holds no false value.
		return !Arrays
				.asList(new Boolean[] { Boolean.valueOf(fResources.isEmpty()),
						Boolean.valueOf(fClipboardOutput.isEmpty()) })
				.contains(Boolean.valueOf(false));
	}

	public boolean writeTo(final Clipboard clipboard, final IReadJobExecutor executor, final boolean cut) {
		// Empty or mixed content is not written and gives false. Otherwise exactly one of the two
		// lists has entries.
		if (!isContentValid()) {
			return false;
		}
		if (!fResources.isEmpty()) {
			clipboard.copyOrCutResources(executor, fPackage, fResources, cut);
		} else {
			clipboard.setContents(fClipboardOutput);
		}
		return true;
	}
}
