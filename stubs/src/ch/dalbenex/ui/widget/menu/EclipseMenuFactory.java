/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.menu;

import ch.dalbenex.ui.widget.util.IActionProvider;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchActionConstants;

/**
 * Gives a control its context menu: each time the menu is about to show, it is emptied and filled by the menu
 * provider, followed by the group {@link IWorkbenchActionConstants#MB_ADDITIONS} for contributions. The menu manager is
 * disposed with the control.
 */
public class EclipseMenuFactory {

	private final MenuManager fMenuManager;

	public EclipseMenuFactory(final MenuManager menuManager, IMenuProviderFactory menuProviderFactory,
			final IActionProvider actionProvider, Control control) {
		fMenuManager = menuManager;
		menuManager.setRemoveAllWhenShown(true);
		final IMenuProvider[] provider = new IMenuProvider[1];
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				provider[0].fillMenu(manager, actionProvider);
				manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
			}
		});
		provider[0] = menuProviderFactory.createMenuProvider(menuManager, control);
		control.setMenu(menuManager.createContextMenu(control));
		control.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				fMenuManager.dispose();
			}
		});
	}
}
