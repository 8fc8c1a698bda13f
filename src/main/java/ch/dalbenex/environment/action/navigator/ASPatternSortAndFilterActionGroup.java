package ch.dalbenex.environment.action.navigator;

import ch.dalbenex.environment.util.ToStringWrapper;
import ch.dalbenex.ui.widget.contentprovider.ITaggedContentProvider;
import ch.dalbenex.ui.widget.viewer.JFaceTaggedContentProvider;
import ch.dalbenex.util.listener.ISwitch;

import java.util.Collection;

import org.eclipse.ui.views.navigator.IResourceNavigator;

/**
 * {@linkplain SortAndFilterActionGroup} containing a sort and a filter action, the filter action
 * operating on resource patterns and on custom filter switches.<br>
 * Makes use of the {@linkplain NavigatorFilterProvider} for populating the filter action.
 */
@Deprecated
public abstract class ASPatternSortAndFilterActionGroup extends ASSortAndFilterActionGroup {

	public ASPatternSortAndFilterActionGroup(final IResourceNavigator resourceNavigator) {
		super(resourceNavigator);
	}

	/**
	 * Called while the superclass constructor is still running. Fields assigned in the subclass
	 * constructor are not set yet.
	 */
	protected abstract Collection<ToStringWrapper<ISwitch>> getCustomFilters();
	
	protected ITaggedContentProvider<Boolean, Object> createSelectedFilterProvider() {
		return new NavigatorFilterProvider(getNavigator(), getCustomFilters());
	}

	@Override
	protected JFaceTaggedContentProvider<Boolean, Object> getFilterProvider() {
		// Each call builds a new provider around a new filter provider.
		return new JFaceTaggedContentProvider<Boolean, Object>(createSelectedFilterProvider());
	}

}
