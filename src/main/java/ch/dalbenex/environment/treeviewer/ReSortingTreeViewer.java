/*
 * Extends the JFace tree viewer so that an update whose properties touch a filter or the
 * comparator moves the element by removing and re-adding it, instead of only relabelling it.
 * Alongside, it keeps fFiltered, the set of elements the filters currently hide.
 * getFilteredChildren and internalAdd record hidden elements and force their labels. Showing or
 * removing an element clears it from the set. A label-provider change re-adds any recorded element
 * that has no item. Relocation runs with selection and expansion restored and with redraw turned
 * off.
 */
package ch.dalbenex.environment.treeviewer;

import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.collection.CollectionUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.CheckForNull;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * Tree viewer that relocates changed elements when sorter or filter properties change and remembers the elements
 * hidden by the filters.
 */
public class ReSortingTreeViewer extends TreeViewer {

  /**
   * Property name passed to update for the elements named in a label-provider change event;
   * filters or a comparator that report it as one of their properties make those elements relocate
   * rather than only relabel.
   */
  public static final String      LABEL_CHANGED_PROPERTY = "labelChanged";
  /**
   * Elements the filters currently hide; entries are dropped when an element is shown or removed,
   * and are read by addFiltered and isFiltered, so the elements need consistent equals and
   * hashCode.
   */
  private final Set<Object>       fFiltered              = new HashSet<Object>();

  /**
   * Non-null only while handleInvalidSelection runs its super call, so code reached from there can
   * see the selection that became invalid.
   */
  @CheckForNull
  private ISelection              fInvalidSelection      = null;

  public ReSortingTreeViewer(final Composite parent) {
    super(parent);
    // findItem is called for many elements in the filter and relocation checks; hash lookup maps
    // elements to items through a hash table, which relies on the elements' equals and hashCode.
    setUseHashlookup(true);
  }

  public ReSortingTreeViewer(final Composite parent, final int style) {
    super(parent, style);
    setUseHashlookup(true);
  }

  /**
   * Runs the raw children through each filter in turn and records the dropped ones. For raw
   * children a, b, c where the filters keep a and c, invisibleChildren starts as {a, b, c} and
   * shrinks to {b}; fFiltered loses a and c, gains b, and b's text is requested.
   */
  protected Object[] getFilteredChildren(final Object parentElementOrTreePath) {
    Object[] visibleChildren = getRawChildren(parentElementOrTreePath);
    final Set<Object> invisibleChildren = new HashSet<Object>(Arrays.asList(visibleChildren));
    final ViewerFilter[] filters = getFilters();
    for (int i = 0; i < filters.length; i++) {
      final ViewerFilter filter = filters[i];
      visibleChildren = filter.filter(this, parentElementOrTreePath, visibleChildren);
    }
    invisibleChildren.removeAll(Arrays.asList(visibleChildren));
    // Children that pass now may have been hidden on an earlier pass, so they leave the set before
    // the new hidden ones are added.
    fFiltered.removeAll(Arrays.asList(visibleChildren));
    rememberFilteredItems(invisibleChildren);
    return visibleChildren;
  }

  /**
   * Remember the items that will be hidden by the filters. This needs to be done to refresh the filtered labels in
   * order the elements get appended when another filter changes and more items are visible now. The reason is that the
   * filters only report the visible items.
   */
  private void rememberFilteredItems(final Set<Object> invisibleChildren) {
    fFiltered.addAll(invisibleChildren);
    // Force lazy label create
    final ILabelProvider labelProvider = (ILabelProvider)getLabelProvider();
    // With no label provider only the set is updated; otherwise each hidden child's text is
    // requested so a label exists for it although it has no item.
    if (labelProvider == null) { return; }
    for (Object child : invisibleChildren) {
      labelProvider.getText(child);
    }
  }

  /**
   * Checks in priority order: a property that any filter reports relocates the element, otherwise
   * a needed re-sort relocates it, otherwise the item is relabelled if the label provider treats
   * any property as a label property. Null properties mean everything may have changed: the
   * neighbour check runs unconditionally and the label is always refreshed.
   */
  protected void internalUpdate(final Widget widget, final Object element, @CheckForNull final String[] properties) {
    assertDisplayThread();
    if (widget.isDisposed()) { return; }
    boolean needsRefilter = false;
    if (properties != null) {
      for (int i = 0; i < properties.length; i++) {
        needsRefilter = needsRefilter(element, properties[i]);
        if (needsRefilter) {
          break;
        }
      }
    }
    if (needsRefilter) {
      internalRelocateElement(element);
      return;
    }
    if (needsResorting(element, properties)) {
      internalRelocateElement(element);
      return;
    }

    boolean needsUpdate;
    if (properties != null) {
      needsUpdate = false;
      final IBaseLabelProvider labelProvider = getLabelProvider();
      for (int i = 0; i < properties.length; i++) {
        needsUpdate = labelProvider.isLabelProperty(element, properties[i]);
        if (needsUpdate) {
          break;
        }
      }
    } else {
      needsUpdate = true;
    }
    if (needsUpdate) {
      updateItem(widget, element);
    }

  }

  private static void assertDisplayThread() {
    EnvironmentUtil.assertInUIThread();
  }

  /**
   * Captures the expanded paths before the runnable and reapplies them after it, so nodes removed
   * and re-added inside it come back expanded.
   */
  public void preservingExpansion(final Runnable runnable) {
    final TreePath[] expandedPaths = getExpandedTreePaths();
    runnable.run();
    setExpandedTreePaths(expandedPaths);
  }

  public void preservingSelectionAndExpansion(final Runnable runnable) {
    // Redraw is off for the whole operation so the remove, re-add and restoring steps don't paint
    // intermediate states.
    getControl().setRedraw(false);
    preservingSelection(new Runnable() {
      @Override
      public void run() {
        // By remembering the expanded paths after changing the selection
        // the nodes stays expanded. This is due to the recalculation of
        // the tree. The nodes are removed which leads to a collapsing.
        preservingExpansion(runnable);
      }
    });
    getControl().setRedraw(true);
  }

  /**
   * Moves an element to its sorted, filtered place by removing and re-adding it under its parent;
   * skipped for the input and for elements without a widget.
   */
  private void internalRelocateElement(final Object element) {
    // This method is invoked by internalUpdate to relocate nodes that have changed.
    if (element.equals(getRoot())) {
      // The root node can not be handled by removing (would destroy the viewer)
      return;
    }

    // Modified Remove/Add for resorting
    if (findItem(element) == null) {
      return;
    }
    preservingSelectionAndExpansion(new Runnable() {
      @Override
      public void run() {
        // Removing first makes add create a fresh item at the position the comparator and filters
        // choose among the current siblings.
        ReSortingTreeViewer.this.remove(element);
        // Re-add at the sorted position
        ReSortingTreeViewer.this.add(getParentOrRoot(element), element);
      }
    });
  }

  /**
   * Top-level elements have no parent element, so the viewer input stands in as their parent for
   * add.
   */
  private Object getParentOrRoot(final Object element) {
    final Object parent = getParentElement(element);
    if (parent != null) { return parent; }
    final Object root = getRoot();
    Assert.assertNotNull(
        "root/input haveto be specified otherwise adding/removing of root items isn't possible", root);
    return root;
  }

  /**
   * True when a sorter property is among the properties (or properties is null) and the element's
   * item sits out of order against its direct neighbours. Example: shown siblings x, e, z;
   * compare(x, e) > 0 means x belongs after e, and compare(z, e) < 0 means z belongs before e;
   * either case returns true.
   */
  private boolean needsResorting(final Object element, @CheckForNull final String[] properties) {
    if (getControl().isDisposed()) { return false; }
    Assert.assertNotNull(element);
    final ViewerComparator comparator = getComparator();
    Assert.assertNotNull(comparator); // This method can't be invoked if there are no sorters registered
    boolean checkResort = true;
    if (properties != null) {
      checkResort = false;
      for (final String property : properties) {
        if (comparator.isSorterProperty(element, property)) {
          checkResort = true;
          break;
        }
      }
    }
    if (!checkResort) { return false; }

    final ITreeContentProvider contentProvider = (ITreeContentProvider)getContentProvider();

    final Widget widget = findItem(element);

    // No item yet: the element has to be relocated so that it gets added
    if (!(widget instanceof Item)) { return true; }
    final Item item = (Item)widget;

    final Item parentItem = getParentItem(item);
    final Item[] widgetSiblings = getChildren(parentItem != null ? parentItem : getControl());
    if (widgetSiblings == null) { return false; }// updating a item from a not visible branch

    // The siblings/elements have to be fetched here again (they could have been changed during transformations etc)
    final Object[] elementSiblings = contentProvider.getChildren(getParentOrRoot(element));

    // Position of the element's item among the shown items; find asserts that it is present.
    final int index = find(item, widgetSiblings);

    // Compare with the direct neighbours
    if (index > 0) {
      // A neighbour item that matches none of the content provider's current children yields null,
      // which counts as out of order and forces relocation.
      final Object previous = controlToElement(widgetSiblings[index - 1], elementSiblings);

      if (previous == null || comparator.compare(this, previous, element) > 0) { return true; }
    }
    if (index < widgetSiblings.length - 1) {
      final Object next = controlToElement(widgetSiblings[index + 1], elementSiblings);

      if (next == null || comparator.compare(this, next, element) < 0) { return true; }
    }
    return false;
  }

  @CheckForNull
  private Object controlToElement(final Item item, final Object[] siblings) {
    // Linear search calling findItem for each sibling, so each neighbour lookup costs one findItem
    // call per child of the parent.
    for (int j = 0; j < siblings.length; j++) {
      if (item.equals(findItem(siblings[j]))) {
        return siblings[j];
      }
    }
    return null;
  }

  private static int find(final Item item, final Item[] siblings) {
    final int index = CollectionUtil.indexOf(siblings, item);
    Assert.assertFalse("Control not found in siblings", index < 0);
    return index;
  }

  /**
   * True as soon as any installed filter names the property as affecting the element.
   */
  protected boolean needsRefilter(final Object element, final String property) {
    final ViewerFilter[] filters = getFilters();
    if (filters != null) {
      for (int i = 0; i < filters.length; i++) {
        final ViewerFilter filter = filters[i];
        if (filter.isFilterProperty(element, property)) { return true; }
      }
    } else {
      return false;
    }
    return false;
  }

  @CheckForNull
  public ISelection getInvalidSelection() {
    return fInvalidSelection;
  }

  /**
   * Remember the invalid selection while it is handled.
   */
  @Override
  protected void handleInvalidSelection(final ISelection invalidSelection, final ISelection newSelection) {
    fInvalidSelection = invalidSelection;
    try {
      super.handleInvalidSelection(invalidSelection, newSelection);
    } catch (final RuntimeException e) {
      throw e;
    } finally {
      fInvalidSelection = null;
    }
  }

  @Override
  protected void internalAdd(final Widget widget, final Object parentElement, final Object[] childElements) {
    assertDisplayThread();
    super.internalAdd(widget, parentElement, childElements);
    refreshFilteredElements(childElements);
  }

  private void refreshFilteredElements(final Object[] elements) {
    final ILabelProvider labelProvider = (ILabelProvider)getLabelProvider();
    if (labelProvider == null) { return; }
    for (Object element : elements) {
      refreshFilteredElement(labelProvider, element);
    }
  }

  private void refreshFilteredElement(final ILabelProvider labelProvider, final Object element) {
    if (findItem(element) != null) {
      fFiltered.remove(element);
    } else {
      fFiltered.add(element);
      labelProvider.getText(element);
    }
  }

  @Override
  protected void internalRemove(final Object parent, final Object[] elements) {
    assertDisplayThread();
    super.internalRemove(parent, elements);
    // Removed elements leave the set so a later label change can't re-add them through
    // addFiltered.
    fFiltered.removeAll(Arrays.asList(elements));
  }

  @Override
  protected void internalRemove(final Object[] elementsOrPaths) {
    super.internalRemove(elementsOrPaths);
    fFiltered.removeAll(Arrays.asList(elementsOrPaths));
  }

  @Override
  protected void handleLabelProviderChanged(final LabelProviderChangedEvent event) {
    final Object[] elements = event.getElements();
    if (elements != null) {
      update(elements, new String[] {
          LABEL_CHANGED_PROPERTY });
      addFiltered(elements);
    } else {
      super.handleLabelProviderChanged(event);
    }
  }

  /**
   * Only recorded elements with no item are re-added, under the parent the content provider
   * reports; one without a parent is forgotten instead. Redraw is turned off before the first add
   * and restored in the finally block even if an add throws.
   */
  private void addFiltered(final Object[] elements) {
    boolean hasDelayedRedraw = false;
    try {
      final ITreeContentProvider treeContentProvider = (ITreeContentProvider)getContentProvider();
      for (Object element : elements) {
        if (fFiltered.contains(element) && findItem(element) == null) {
          final Object parent = treeContentProvider.getParent(element);
          if (parent == null) {
            fFiltered.remove(element);
          } else {
            if (!hasDelayedRedraw) {
              hasDelayedRedraw = true;
              getControl().setRedraw(false);
            }
            add(parent, element);
          }
        }
      }
    } finally {
      if (hasDelayedRedraw) {
        getControl().setRedraw(true);
      }
    }
  }

  /**
   * True for an element hidden on the last recorded filter pass and not shown or removed since.
   */
  public boolean isFiltered(final Object element) {
    return fFiltered.contains(element);
  }

}
