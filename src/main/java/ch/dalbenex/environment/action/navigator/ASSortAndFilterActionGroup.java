package ch.dalbenex.environment.action.navigator;

import ch.dalbenex.ui.widget.viewer.JFaceTaggedContentProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceComparator;
import org.eclipse.ui.views.navigator.SortAndFilterActionGroup;
import org.eclipse.ui.views.navigator.SortViewAction;

/**
 * A {@linkplain SortAndFilterActionGroup} with sort actions and a filter action that opens a dialog.
 * Subclasses specify the filter provider by overriding {@link #getFilterProvider()}.
 */
@Deprecated
public abstract class ASSortAndFilterActionGroup extends SortAndFilterActionGroup {

	private final IAction fSortByNameAction;

	private final IAction fFilterAction;

	private final IAction fSortByTypeAction;

	/**
	 * The actions are built here rather than in makeActions(), which is final and empty. This lets
	 * the fields stay final.
	 */
	public ASSortAndFilterActionGroup(final IResourceNavigator resourceNavigator) {
		super(resourceNavigator);

		this.fSortByNameAction = new SortViewAction(navigator, false);

		this.fSortByTypeAction = new SortViewAction(navigator, true);

		// getFilterProvider() is called during construction, before any subclass constructor body
		// has run.
		this.fFilterAction = new ASFilterSelectionAction(navigator.getSite().getShell(), "&Filter...", getFilterProvider());

		fFilterAction.setDisabledImageDescriptor(getImageDescriptor("dlcl16/filter_ps.gif"));
		fFilterAction.setImageDescriptor(getImageDescriptor("elcl16/filter_ps.gif"));
	}

	protected abstract JFaceTaggedContentProvider<Boolean, Object> getFilterProvider();

	/**
	 * The menu shows a Sort submenu (by name, by type) followed by the filter action.
	 */
	@Override
	public void fillActionBars(final IActionBars actionBars) {
		final IMenuManager menu = actionBars.getMenuManager();

		// add sortBy menu
		final IMenuManager submenu = new MenuManager("&Sort");
		menu.add(submenu);

		submenu.add(fSortByNameAction);
		submenu.add(fSortByTypeAction);

		menu.add(fFilterAction);
	}

	@Override
	public void updateActionBars() {
		final ResourceComparator comparator = navigator.getComparator();

		if (comparator == null) {
			// don't update any actions enablement if the comparator has not been initialized
			return;
		}

		final int criteria = comparator.getCriteria();

		// The name and type checks are exclusive. Any other criteria leaves both unchecked.
		fSortByNameAction.setChecked(criteria == ResourceComparator.NAME);
		fSortByTypeAction.setChecked(criteria == ResourceComparator.TYPE);
	}

	@Override
	protected final void makeActions() {
		// do nothing
		// a dialog is opened instead of a popup
	}

}
