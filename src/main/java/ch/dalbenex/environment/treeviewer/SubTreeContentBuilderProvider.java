/*
 * Flattens the sub-tree builders of every provider held by one content builder into a single list,
 * which is gathered on the first request and reused afterwards.
 */
package ch.dalbenex.environment.treeviewer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

class SubTreeContentBuilderProvider<C> implements TreeNodeProvider.ISubTreeBuilderProvider<C> {

    private final TreeNodeProvider.SubTreeContentBuilder<C> fContentBuilder;
    
    @CheckForNull
    private List<TreeNodeProvider.SubTreeBuilder<C, ?>> fSubTreeBuilders;
    
    SubTreeContentBuilderProvider(TreeNodeProvider.SubTreeContentBuilder<C> contentBuilder) {
        fContentBuilder = contentBuilder;
    }

    public List<TreeNodeProvider.SubTreeBuilder<C, ?>> getSubTreeBuilders() {
        // The list is filled only once, so providers added to the content builder later are not
        // seen; it keeps provider order and any duplicates, and the same list object is returned
        // each time.
        if (fSubTreeBuilders == null) {
            fSubTreeBuilders = new ArrayList<TreeNodeProvider.SubTreeBuilder<C, ?>>();
            for (TreeNodeProvider.ISubTreeBuilderProvider<C> builderProvider:fContentBuilder.fSubTreeBuilderProviders) {
                fSubTreeBuilders.addAll(builderProvider.getSubTreeBuilders());
            }
        }
        return fSubTreeBuilders;
    }
}
