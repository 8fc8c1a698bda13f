/*
 * Fills the checkbox tree of HierarchySelection with packages grouped under their resource scopes
 * and reads back the checked packages. setupTreeViewer installs a label provider and a TreeNode
 * content provider, then sets the input that createInput builds from all packages the read job
 * executor selects. createInput keeps only scopes whose modifiable flag differs from the builtin
 * flag. expandScope later searches that input's top-level nodes for a scope, then expands and
 * selects it.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.label.PackageLabelProvider;
import ch.dalbenex.util.collection.MultiMapOrdered;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class PackageSelection extends HierarchySelection {

    private final IReadJobExecutor fReadJobExecutor;
    /**
     * When true, only non-modifiable scopes are shown; when false, only modifiable ones.
     */
    private final boolean fBuiltin;
    /**
     * Set in setupTreeViewer and disposed in dispose.
     */
    @Nullable
    private LabelProvider fLabelProvider = null;

    public PackageSelection(IReadJobExecutor readJobExecutor, boolean builtin, IHostingPage hostingPage) {
        super(hostingPage);
        fReadJobExecutor = readJobExecutor;
        fBuiltin = builtin;
    }

    @Override
    protected void setupTreeViewer(CheckboxTreeViewer treeViewer) {
        fLabelProvider = new LabelProvider() {
            private final PackageLabelProvider fPackageLabelProvider = new PackageLabelProvider();
            // This is a shared workbench image owned by the workbench, so dispose below releases
            // only the package label provider.
            private final Image fProjectImage = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_PROJECT);

            @Override
            public String getText(Object element) {
                TreeNode node = (TreeNode) element;
                if (node.getValue() instanceof IResourceScope) {
                    return ((IResourceScope) node.getValue()).getName();
                }
                if (node.getValue() instanceof ch.dalbenex.core.Package) {
                    return ((ch.dalbenex.core.Package) node.getValue()).getDisplayName();
                }
                return super.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                TreeNode node = (TreeNode) element;
                if (node.getValue() instanceof IResourceScope) {
                    return fProjectImage;
                }
                if (node.getValue() instanceof ch.dalbenex.core.Package) {
                    return fPackageLabelProvider.getImage(node.getValue());
                }
                return super.getImage(element);
            }

            @Override
            public void dispose() {
                fPackageLabelProvider.dispose();
                super.dispose();
            }
        };
        treeViewer.setLabelProvider(fLabelProvider);
        treeViewer.setContentProvider(new TreeNodeContentProvider());

        Iterable<ch.dalbenex.core.Package> packages = Select.allPackages(fReadJobExecutor);
        treeViewer.setInput(createInput(packages));
    }

    private TreeNode[] createInput(Iterable<ch.dalbenex.core.Package> packages) {
        // Groups the packages by scope, so each scope becomes one top-level node with its packages
        // as children.
        MultiMapOrdered<IResourceScope, ch.dalbenex.core.Package> packagesPerProject = new MultiMapOrdered<>();
        for (ch.dalbenex.core.Package pkg : packages) {
            packagesPerProject.put(pkg.getScope(), pkg);
        }
        List<TreeNode> scopeNodes = new ArrayList<>();
        for (final IResourceScope scope : packagesPerProject.keyIterable()) {
            // With fBuiltin true, modifiable scopes (true == true) are skipped and non-modifiable
            // ones kept; with false, the reverse.
            if (scope.isModifiable() == fBuiltin) {
                continue;
            }

            TreeNode scopeNode = new TreeNode(scope);
            List<TreeNode> packageNodes = new ArrayList<>();
            for (final ch.dalbenex.core.Package pkg : packagesPerProject.get(scope)) {
                TreeNode pkgNode = new TreeNode(pkg);
                // The parent link lets TreeNodeContentProvider answer getParent, which the viewer
                // uses when expanding or revealing a node.
                pkgNode.setParent(scopeNode);
                packageNodes.add(pkgNode);
            }
            scopeNode.setChildren(packageNodes.toArray(new TreeNode[packageNodes.size()]));
            scopeNodes.add(scopeNode);
        }
        return scopeNodes.toArray(new TreeNode[scopeNodes.size()]);
    }

    public List<ch.dalbenex.core.Package> getSelectedPackages() {
        List<ch.dalbenex.core.Package> selectedPackages = new ArrayList<>();
        // Checked scope nodes are skipped; only nodes whose value is a Package are collected.
        for (Object element : this.getCheckedElements()) {
            TreeNode node = (TreeNode) element;
            if (node.getValue() instanceof ch.dalbenex.core.Package) {
                selectedPackages.add((ch.dalbenex.core.Package) node.getValue());
            }
        }
        return selectedPackages;
    }

    @Override
    public void dispose() {
        fLabelProvider.dispose();
    }

    public void expandScope(IResourceScope scope) {
        CheckboxTreeViewer treeViewer = getTreeViewer();
        // The input is the TreeNode array set in setupTreeViewer, so this cast holds only after
        // setup has run.
        final TreeNode[] children = (TreeNode[]) treeViewer.getInput();

        expandScope(scope, treeViewer, children);
    }

    /**
     * Matches only top-level scope nodes, using equals; the first match is fully expanded and
     * selected with reveal, and a scope that is not found changes nothing.
     */
    private static void expandScope(IResourceScope scope, CheckboxTreeViewer treeViewer, TreeNode[] children) {
        for (TreeNode scopeTreeNode : children) {
            if (scopeTreeNode.getValue().equals(scope)) {
                treeViewer.expandToLevel(scopeTreeNode, AbstractTreeViewer.ALL_LEVELS);
                treeViewer.setSelection(new StructuredSelection(scopeTreeNode), true);
                break;
            }

        }
    }
}
