/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A context menu manager whose contributions (the object contributions of other bundles) are made for the selected
 * elements of some types only: {@link #filter(ISelectionProvider)} gives the selection provider to register the menu
 * with, whose selection holds the selected elements adapted to those types; other elements are left out.
 */
public class FilteringMenuManager extends MenuManager {

	private final List<Class<?>> fSelectionTypes;

	public FilteringMenuManager(Class<?>... selectionTypes) {
		super();
		fSelectionTypes = Arrays.asList(selectionTypes);
	}

	/** @return the selection of the elements adapted to the first selection type that fits, in order */
	public ISelection filter(ISelection selection) {
		if (!(selection instanceof IStructuredSelection)) {
			return StructuredSelection.EMPTY;
		}
		List<Object> result = new ArrayList<>();
		for (Object element : ((IStructuredSelection) selection).toList()) {
			Object adapted = adapt(element);
			if (adapted != null) {
				result.add(adapted);
			}
		}
		return new StructuredSelection(result);
	}

	@CheckForNull
	private Object adapt(Object element) {
		for (Class<?> type : fSelectionTypes) {
			Object adapted = Adapters.adapt(element, type);
			if (adapted != null) {
				return adapted;
			}
		}
		return null;
	}

	/** @return a view of the provider whose selection is filtered (see {@link #filter(ISelection)}) */
	public ISelectionProvider filter(final ISelectionProvider provider) {
		return new ISelectionProvider() {

			@Override
			public ISelection getSelection() {
				return filter(provider.getSelection());
			}

			@Override
			public void setSelection(ISelection selection) {
				provider.setSelection(selection);
			}

			@Override
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
				provider.addSelectionChangedListener(listener);
			}

			@Override
			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
				provider.removeSelectionChangedListener(listener);
			}
		};
	}
}
