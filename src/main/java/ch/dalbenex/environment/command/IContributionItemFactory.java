package ch.dalbenex.environment.command;

import java.util.List;

import org.eclipse.jface.action.IContributionItem;

/**
 * A factory for {@code IContributionItem} instances.
 */
public interface IContributionItemFactory {

    /**
     * @return true if {@link #createContributionItems()} will return a non-empty collection
     */
    boolean hasContributionItems();

    /**
     * Creates a collection of contribution items.
     *
     * @return a collection of contribution items
     */
    List<IContributionItem> createContributionItems();
}
