/*
 * Extends the navigator's open action group so that a default action on a selection whose first
 * element adapts to PackagedResource runs a separate open action. Any other selection, including
 * an empty one, goes to the inherited behavior.
 */
package ch.dalbenex.environment.action.navigator;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.action.OpenResourceAction;
import ch.dalbenex.environment.util.EnvironmentUtil;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.BaseSelectionListenerAction;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.OpenActionGroup;

@Deprecated
public final class ASOpenActionGroup extends OpenActionGroup {

	private final BaseSelectionListenerAction fOpenResource;

	public ASOpenActionGroup(final IResourceNavigator resourceNavigator) {
		super(resourceNavigator);
		// By default the open action is built from the navigator site's page; the second
		// constructor lets the caller supply its own action.
		fOpenResource = new OpenResourceAction(resourceNavigator.getSite().getPage());
	}

	public ASOpenActionGroup(final IResourceNavigator resourceNavigator, final BaseSelectionListenerAction openResourceAction) {
		super(resourceNavigator);
		fOpenResource = openResourceAction;
	}

	/*
	 * Opens packaged resources with the open resource action; everything else is handled by the parent.
	 */
	@Override
	public void runDefaultAction(final IStructuredSelection selection) {
		final Object element = selection.getFirstElement();

		// Only the first element decides, but the action is given the whole selection before run
		// so that it acts on the current selection.
		if (element != null && EnvironmentUtil.adaptToObjectOrNull(element, PackagedResource.class) != null) {
			fOpenResource.selectionChanged(selection);
			fOpenResource.run();
			return;
		}

		super.runDefaultAction(selection);
	}

}
