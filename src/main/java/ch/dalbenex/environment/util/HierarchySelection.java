/*
 * Builds a check-box tree with "Select all" and "Deselect all" buttons beside it, for picking
 * nodes in a hierarchy. Subclasses supply the tree's content and labels in setupTreeViewer, which
 * runs after the viewer is created and before the check listener and sorter are added. Checking a
 * node checks its whole subtree and then recomputes each ancestor as checked, unchecked or
 * gray-checked. Every change, including those from the buttons, calls updatePageComplete on the
 * hosting page. createControl must run before getCheckedElements, since it creates the viewer.
 */
package ch.dalbenex.environment.util;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public abstract class HierarchySelection {

	private NavigableCheckboxTreeViewer fTreeViewer;
	private final IHostingPage fHostingPage;

	/**
	 * Widens getParentElement to public and exposes children and root elements through the content
	 * provider, which must be an ITreeContentProvider or the casts fail.
	 */
	private static final class NavigableCheckboxTreeViewer extends CheckboxTreeViewer {
		private NavigableCheckboxTreeViewer(final Tree tree) {
			super(tree);
		}

		@Override
		public Object getParentElement(final Object element) {
			return super.getParentElement(element);
		}

		public List<Object> getChildren(final Object parent) {
			return Arrays.asList(((ITreeContentProvider) getContentProvider()).getChildren(parent));
		}

		public List<Object> getRootElements() {
			return Arrays.asList(((ITreeContentProvider) getContentProvider()).getElements(getInput()));
		}

	}

	public HierarchySelection(final IHostingPage hostingPage) {
		fHostingPage = hostingPage;
	}

	public void createControl(final Composite parent) {
		createControl(parent, createGridData());
	}

	public static GridData createGridData() {
		return new GridData(GridData.FILL_BOTH);
	}

	/**
	 * Two-column grid: the tree sits in the first column and the button column in the second.
	 */
	public void createControl(final Composite parent, final Object layoutData) {
		final Composite listComposite = new Composite(parent, SWT.NONE);
		// handleDispose runs when this composite is disposed.
		listComposite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				handleDispose();
			}
		});
		final GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		listComposite.setLayout(layout);
		listComposite.setLayoutData(layoutData);
		createTree(listComposite);
		createSelectionButtons(listComposite);
	}

	protected void handleDispose() {
		// Can be overwritten optionally
	}

	private void createTree(final Composite listComposite) {
		final Tree tree = new Tree(listComposite, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		fTreeViewer = new NavigableCheckboxTreeViewer(tree);
		// Hash lookup speeds up mapping elements to tree items; elements then need consistent
		// equals and hashCode.
		fTreeViewer.setUseHashlookup(true);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 300;
		tree.setLayoutData(data);

		setupTreeViewer(fTreeViewer);
		fTreeViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(final CheckStateChangedEvent event) {
				// Clearing gray first leaves a clicked node fully checked or unchecked.
				final Object node = event.getElement();
				fTreeViewer.setGrayChecked(node, false);
				fTreeViewer.setSubtreeChecked(node, event.getChecked());
				updateAllParentState(node);
				fHostingPage.updatePageComplete();
			}

			// Walks up from the node's parent to the root, fixing each ancestor after its
			// children.
			private void updateAllParentState(final Object node) {
				final Object parent = fTreeViewer.getParentElement(node);
				if (parent == null) {
					return;
				}
				updateParentCheckedState(parent);
				updateAllParentState(parent);
			}

			// Example: a mix of checked and unchecked children gives gray-checked, all children
			// checked gives checked, and any grayed child gives gray-checked; with no children the
			// parent ends unchecked. The loop stops early once mixed or grayed children are seen.
			private void updateParentCheckedState(final Object parent) {
				boolean hasUnchecked = false;
				boolean hasChecked = false;
				boolean hasGrayed = false;
				for (final Object child : fTreeViewer.getChildren(parent)) {
					if (fTreeViewer.getChecked(child)) {
						hasChecked = true;
						if (hasUnchecked) {
							break;
						}
					} else {
						hasUnchecked = true;
						if (hasChecked) {
							break;
						}
					}
					if (fTreeViewer.getGrayed(child)) {
						hasGrayed = true;
						break;
					}
				}
				if ((hasChecked && hasUnchecked) || hasGrayed) {
					fTreeViewer.setGrayChecked(parent, true);
				} else {
					fTreeViewer.setGrayed(parent, false);
					fTreeViewer.setChecked(parent, hasChecked);
				}
			}
		});

		fTreeViewer.setSorter(createViewerSorter());
	}

	protected ViewerSorter createViewerSorter() {
		return new ViewerSorter();
	}

	protected abstract void setupTreeViewer(final CheckboxTreeViewer treeViewer);

	private void createSelectionButtons(final Composite composite) {
		final Composite buttonsComposite = new Composite(composite, SWT.NONE);
		final GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		buttonsComposite.setLayout(layout);
		buttonsComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		final Button selectAll = new Button(buttonsComposite, SWT.PUSH);
		selectAll.setText("Select all");
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selectAll(true);
			}
		});
		setButtonLayoutData(selectAll);

		final Button deselectAll = new Button(buttonsComposite, SWT.PUSH);
		deselectAll.setText("Deselect all");
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selectAll(false);
			}
		});
		setButtonLayoutData(deselectAll);
	}

	private void selectAll(final boolean select) {
		// Clears all gray marks first, so no node stays gray after the bulk change.
		fTreeViewer.setGrayedElements(new Object[0]);
		for (final Object node : fTreeViewer.getRootElements()) {
			fTreeViewer.setSubtreeChecked(node, select);
		}
		fHostingPage.updatePageComplete();

	}

	/**
	 * Gray-checked parents count as checked and are included.
	 */
	public List<Object> getCheckedElements() {
		return Arrays.asList(fTreeViewer.getCheckedElements());
	}

	protected CheckboxTreeViewer getTreeViewer() {
		return fTreeViewer;
	}

	/**
	 * The width is the larger of the standard dialog button width and the button's preferred
	 * width, so long labels are not cut off.
	 */
	private GridData setButtonLayoutData(final Button button) {
		final GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		final int widthHint = fHostingPage.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		final Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x);
		button.setLayoutData(data);
		return data;
	}

	public void dispose() {
		// Can be overwritten
	}
}
