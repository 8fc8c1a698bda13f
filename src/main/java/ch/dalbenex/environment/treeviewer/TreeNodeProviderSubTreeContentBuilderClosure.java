package ch.dalbenex.environment.treeviewer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

class TreeNodeProviderSubTreeContentBuilderClosure implements TreeNodeProvider.ISubTreeBuilderProvider {

    private final TreeNodeProvider.SubTreeContentBuilder<?> contentBuilder;
    
    @CheckForNull
    private List fSubTreeBuilders;
    
    TreeNodeProviderSubTreeContentBuilderClosure(TreeNodeProvider.SubTreeContentBuilder<?> contentBuilder) {
        this.contentBuilder = contentBuilder;
        this.fSubTreeBuilders = null;
    }

    public List getSubTreeBuilders() {
        if (fSubTreeBuilders == null) {
            fSubTreeBuilders = new ArrayList();
            for (TreeNodeProvider.ISubTreeBuilderProvider builderProvider:contentBuilder.fSubTreeBuilderProviders) {
                fSubTreeBuilders.addAll(builderProvider.getSubTreeBuilders());
            }
        }
        return fSubTreeBuilders;
    }
}
