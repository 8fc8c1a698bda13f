/*
 * Supplies the sort sub-menu as a compound contribution whose items come from a SortByItemFactory.
 * The no-argument constructor takes the subject/predicate from the first property selected in the
 * active window, while the other constructor receives it directly. Items are rebuilt on each
 * getContributionItems call.
 */
package ch.dalbenex.environment.command;

import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.environment.action.ActionUtil;
import ch.dalbenex.util.collection.CollectionUtil;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Generates the sub-menu for sorting.
 */
public class SortByItems extends CompoundContributionItem {

    private final IContributionItemFactory fItemFactory;

    // This constructor is only for Eclipse to create the compound contribution.
    public SortByItems() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        ISelectionService service = window.getSelectionService();
        // The current selection is cast directly, so it must be a structured selection.
        IStructuredSelection structuredSelection = (IStructuredSelection) service.getSelection();

        // This is null when no property is selected, and the factory then yields no items.
        SubjectPredicate subjectPredicate = CollectionUtil.firstOrNull(ActionUtil.selectedProperties(structuredSelection));

        fItemFactory = new SortByItemFactory(subjectPredicate);
    }

    // Normal usages of this class.
    public SortByItems(SubjectPredicate subjectPredicate) {
        fItemFactory = new SortByItemFactory(subjectPredicate);
    }

    @Override
    protected IContributionItem[] getContributionItems() {
        return CollectionUtil.asArray(fItemFactory.createContributionItems(), IContributionItem.class);
    }

}
