/*
 * Decorates a part listener so that each of the eight IPartListener2 callbacks reaches it only
 * when the filter accepts the part reference. Rejected events are dropped without notice. The
 * filter is asked again on every event, so a filter that looks at the part's current state can
 * reject a reference it accepted earlier. For example, when used with getPart(false), a part that
 * is not yet created fails the filter until it is created.
 */
package ch.dalbenex.environment.util.editor;

import ch.dalbenex.util.filter.IFilter;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

public class FilteredPartListener implements IPartListener2 {

private IPartListener2 fPartListener;
/**
 * Decides per event whether the wrapped listener sees it.
 */
private IFilter<IWorkbenchPartReference> fFilter;

public FilteredPartListener(IPartListener2 pPartListener, IFilter<IWorkbenchPartReference> pFilter) {
	fPartListener = pPartListener;
	fFilter = pFilter;
}

public void partActivated(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partActivated(pPartRef);
	}
}

public void partBroughtToTop(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partBroughtToTop(pPartRef);
	}
}

public void partClosed(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partClosed(pPartRef);
	}
}

public void partDeactivated(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partDeactivated(pPartRef);
	}
}

public void partHidden(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partHidden(pPartRef);
	}
}

public void partInputChanged(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partInputChanged(pPartRef);
	}
}

public void partOpened(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partOpened(pPartRef);
	}
}

public void partVisible(IWorkbenchPartReference pPartRef) {
	if (fFilter.include(pPartRef)) {
		fPartListener.partVisible(pPartRef);
	}
}
}
