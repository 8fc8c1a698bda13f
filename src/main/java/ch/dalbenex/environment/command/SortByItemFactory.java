/*
 * Builds the menu entries for sorting one property, given as a subject/predicate pair. If the
 * predicate is itself typed as an Attribute, a single "by value" entry is made. Otherwise the
 * predicate's range is looked up and one entry is made for each attribute allowed on that type.
 * Every entry fires the same sort command, and its parameters encode the property and, for
 * attribute entries, the attribute to sort by. hasContributionItems follows the same decision path
 * without building items, so the two methods must change together.
 */
package ch.dalbenex.environment.command;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.core.job.IWriteJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.environment.EnvironmentPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class SortByItemFactory implements IContributionItemFactory {

    /**
     * May be null, for example when nothing is selected, and then both public methods report no
     * items.
     */
    @CheckForNull
    private final SubjectPredicate fSubjectPredicate;

    public SortByItemFactory(SubjectPredicate subjectPredicate) {
        this.fSubjectPredicate = subjectPredicate;
    }

    @Override
    public List<IContributionItem> createContributionItems() {
        List<IContributionItem> items = new ArrayList<IContributionItem>();
        // Returns an empty mutable list rather than failing, so callers can always turn the result
        // into an array.
        if (fSubjectPredicate == null) {
            return items;
        }

        IWriteJobExecutor executor = EnvironmentPlugin.getWriteJobExecutor(GlobalEditContext.DEFAULT);
        // A property whose predicate is an Attribute is sorted by its own values, so no ByItem
        // parameter is passed and the handler falls back to an empty attribute path.
        if (Select.isTypeOf(executor, fSubjectPredicate.predicate(), CorePackage.Attribute)) {
            return Collections.<IContributionItem> singletonList(new CommandContributionItem(new CommandContributionItemParameter(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow(), null, "ch.dalbenex.dsl.SortProperty",
                    createCommandParameters(null), null, null, null, "(by value)", null, "Sort the Property.", 0, null,
                    false)));
        }

        // Without a range type there is no attribute to sort by, so no entries are offered.
        INode range = Select.rangeOrNull(executor, fSubjectPredicate.predicate());
        if (range == null) {
            return Collections.emptyList();
        }

        for (INode attribute : Select.allowedAttributesOfType(executor, range)) {
            items.add(createAttributeItem(executor, attribute));
        }

        return items;
    }

    /**
     * Builds the label and tooltip from simple names; an attribute "title" owned by "Book" gives
     * the label "by 'title'" and the tooltip "Sort the Property by the Attribute 'title' defined
     * in 'Book'.".
     */
    private CommandContributionItem createAttributeItem(IWriteJobExecutor executor, INode attribute) {
        String attributeName = Select.simpleName(executor, attribute);
        String ownerName = Select.simpleName(executor, Select.ownerOrNull(executor, attribute));
        CommandContributionItemParameter contributionParameters = new CommandContributionItemParameter(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow(), null, "ch.dalbenex.dsl.SortProperty", createCommandParameters(attribute), null, null, null,
                new StringBuilder("by '").append(attributeName).append("'").toString(), null, new StringBuilder(
                        "Sort the Property by the Attribute '").append(attributeName).append("' defined in '").append(ownerName)
                        .append("'.").toString(), 0, null, false);

        return new CommandContributionItem(contributionParameters);
    }

    /**
     * Only reached after the null check on fSubjectPredicate. The Property value has the form
     * package:subject:predicate, which SortProperty.extractSubjectPredicate splits on ':'.
     */
    private Map<String, String> createCommandParameters(@CheckForNull INode attribute) {
        Map<String, String> commandParameters = new HashMap<String, String>();

        // XXX Create Command identifier equivalents in Java!
        commandParameters.put("ch.dalbenex.dsl.SortProperty.Property", fSubjectPredicate.getPackage() + ":" + fSubjectPredicate.subject()
                + ":" + fSubjectPredicate.predicate());

        // ByItem is left out for the by-value entry, and the handler treats its absence as an
        // empty attribute path.
        if (attribute != null) {
            commandParameters.put("ch.dalbenex.dsl.SortProperty.ByItem", attribute.toString());
        }

        return commandParameters;
    }

	@Override
	public boolean hasContributionItems() {
		if (fSubjectPredicate == null) {
			return false;
		}

		IWriteJobExecutor executor = EnvironmentPlugin.getWriteJobExecutor(GlobalEditContext.DEFAULT);
		if (Select.isTypeOf(executor, fSubjectPredicate.predicate(), CorePackage.Attribute)) {
			return true;
		}

		INode range = Select.rangeOrNull(executor, fSubjectPredicate.predicate());
		if (range == null) {
			return false;
		}

		// Returns true only when at least one allowed attribute exists, so it matches whether
		// createContributionItems would return a non-empty list.
		return !Select.allowedAttributesOfType(executor, range).isEmpty();
	}

}
