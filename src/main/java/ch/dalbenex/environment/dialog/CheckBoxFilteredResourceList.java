/*
 * Adds check boxes to FilteredResourceList and records which elements are checked, keyed by
 * element rather than by table row, because rows are reused when the table is refilled. A user's
 * check reaches the selection listener. setChecked queues the wanted states and applies them at
 * once unless an update job is pending. Around a refill, beginTableUpdate queues every checked
 * element as checked, beforeItemUpdated clears the reused rows, and
 * performPendingCheckStateUpdates then re-checks each element on the row where it now sits.
 */
package ch.dalbenex.environment.dialog;

import ch.dalbenex.util.ObjectUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CheckBoxFilteredResourceList<T> extends FilteredResourceList<T> {

	/**
	 * Maps an element to the checked state it should get after the next table update.
	 */
	private final Map<T, Boolean>	fPendingCheckStateUpdates	= new HashMap<T, Boolean>();
	/**
	 * Maps each checked element to the row that currently shows it checked.
	 */
	private final Map<T, TableItem>	fCheckedElements			= new HashMap<T, TableItem>();

	/**
	 * Removes a checked row's entry when SWT disposes that row, so the map holds no disposed
	 * items.
	 */
	private final DisposeListener	fTableItemDisposal			= new DisposeListener() {
																	@Override
																	public void widgetDisposed(final DisposeEvent e) {
																		final TableItem item = ObjectUtil.castOrNull(e.widget, TableItem.class);
																		if (item == null)
																			return;
																		removeCheckedState(item);
																	}
																};

	public CheckBoxFilteredResourceList(final Composite parent, final ILabelProvider aLabelProvider,
			final IFilterMatcher<? super T> filterMatcher) {
		// SWT.CHECK gives every row a check box, and toggling it raises a selection event.
		super(parent, SWT.SINGLE | SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION,
				aLabelProvider, filterMatcher);
		getTable().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final TableItem item = ObjectUtil.castOrNull(e.item, TableItem.class);
				if (item == null)
					return;
				// A selection event arrives for row clicks as well as check toggles, so the box's
				// current state decides whether the row is added or removed.
				if (item.getChecked())
					addCheckedState(item);
				else
					removeCheckedState(item);
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
				// ignore
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void addCheckedState(final TableItem item) {
		// The element is read from the row's data under ELEMENT_DATA_KEY; rows without one are
		// ignored.
		final T element = (T) item.getData(ELEMENT_DATA_KEY);
		if (element == null)
			return;

		item.addDisposeListener(fTableItemDisposal);
		fCheckedElements.put(element, item);
	}

	@SuppressWarnings("unchecked")
	private void removeCheckedState(final TableItem item) {
		final T element = (T) item.getData(ELEMENT_DATA_KEY);
		if (element == null)
			return;

		item.removeDisposeListener(fTableItemDisposal);

		// The entry is removed only if it still points to this row, so an old row cannot erase the
		// entry of a newer row that shows the same element.
		if (fCheckedElements.get(element) == item)
			fCheckedElements.remove(element);
	}

	@Override
	protected void beginTableUpdate() {
		// A state already queued, for example by setChecked, takes precedence; otherwise every
		// checked element is queued as checked so the refill keeps it.
		for (final T element : fCheckedElements.keySet())
			if (fPendingCheckStateUpdates.containsKey(element) == false)
				fPendingCheckStateUpdates.put(element, true);
	}

	@Override
	protected void beforeItemUpdated(final int index, final TableItem item) {
		// A reused row would otherwise carry its old check to whichever element it shows next.
		if (item.getChecked()) {
			// Reset checked state to false prior to applying the new input
			item.setChecked(false);
			removeCheckedState(item);
		}
	}

	@Override
	protected void afterItemUpdated(final int index, final TableItem item) {
		// ignore
	}

	public Set<T> getCheckedElements() {
		final Table table = getTable();
		// A disposed table gives an empty set; otherwise callers get a read-only view of the live
		// key set, which changes as boxes are toggled.
		if (table.isDisposed())
			return new HashSet<T>();
		return Collections.unmodifiableSet(fCheckedElements.keySet());
	}

	@Override
	protected void performPendingTableUpdates() {
		// The rows are refilled first, so the indexes found below refer to the new content.
		super.performPendingTableUpdates();
		performPendingCheckStateUpdates();
	}

	private void performPendingCheckStateUpdates() {
		final Table table = getTable();
		for (final Map.Entry<T, Boolean> element : fPendingCheckStateUpdates.entrySet()) {
			// An element that the filter no longer shows has index -1 and is dropped from the
			// checked map.
			final int index = filteredIndexOf(element.getKey());
			if (index == -1) {
				// element no longer exists
				fCheckedElements.remove(element.getKey());
				continue;
			}

			final TableItem item = table.getItem(index);
			// updateTableItem fires a selection event, and the listener from the constructor
			// records the new state in fCheckedElements.
			updateTableItem(item, element.getValue());
		}

		// The queue is cleared only after every entry has been applied.
		fPendingCheckStateUpdates.clear();
	}

	private static void updateTableItem(final TableItem item, final boolean isChecked) {
		// A row already in the wanted state raises no event.
		if (item.getChecked() == isChecked)
			return;
		item.setChecked(isChecked);

		/* trigger that the event listener is informed */
		final Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		// setChecked raises no event by itself, so a Selection event with CHECK detail is sent to
		// make programmatic changes follow the same path as a user click.
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	public void setChecked(final List<T> elements, final boolean checked) {
		// A null or empty list does nothing.
		if (elements == null || elements.size() == 0)
			return;
		final Boolean checkedObj = checked;

		// Elements that the filter does not currently show are not queued.
		for (final T element : elements)
			if (filteredIndexOf(element) != -1)
				fPendingCheckStateUpdates.put(element, checkedObj);

		// With no update job pending, the states are applied now; otherwise
		// performPendingTableUpdates applies them after the refill.
		if (fUpdateJob == null)
			performPendingCheckStateUpdates();
	}

}
