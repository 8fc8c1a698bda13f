package ch.dalbenex.environment.tests.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.environment.contentprovider.ContentRoot;
import ch.dalbenex.environment.contentprovider.FixedCollectionContentProvider;
import ch.dalbenex.environment.contentprovider.InstancesForTypeContentProvider;
import ch.dalbenex.environment.contentprovider.PackagesInScopeContentProvider;
import ch.dalbenex.environment.contentprovider.TypesInPackageContentProvider;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.treeviewer.GUITreeViewerManipulator;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;
import ch.dalbenex.environment.treeviewer.ReSortingTreeViewer;
import ch.dalbenex.environment.treeviewer.TreeNodeContentProvider;
import ch.dalbenex.environment.treeviewer.TreeNodeLabelProvider;
import ch.dalbenex.environment.treeviewer.TreeNodeProvider;
import ch.dalbenex.environment.treeviewer.TreeNodeProvider.SubTreeBuilder;
import ch.dalbenex.environment.treeviewer.TreeNodeViewerElementProvider;
import ch.dalbenex.environment.treeviewer.imageprovider.NoImageProvider;
import ch.dalbenex.environment.treeviewer.imageprovider.TreePackageImageProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.TreePackageLabelProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.TreeResourceLabelProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.TreeScopeLabelProvider;

/** A view shows scope > packages > types > instances in a re-sorting tree and re-sorts an instance on rename. */
public class TreeViewerTest {

	@Test
	public void aTreeOfPackagesAndResourcesReSortsAfterARename() throws Exception {
		IProject project = TestProjects.createDalbenexProject("tree");
		PackagedResource shape = TestProjects.writeNamedResource(project, "t", "Shape", CorePackage.Class);
		PackagedResource alpha = TestProjects.writeNamedResource(project, "a", "Alpha", (Resource) shape.getResource());
		PackagedResource beta = TestProjects.writeNamedResource(project, "a", "Beta", (Resource) shape.getResource());
		TestProjects.waitForResource(shape);
		TestProjects.waitForResource(alpha);
		TestProjects.waitForResource(beta);
		IResourceScope scope = alpha.getPackage().getScope();
		Object[] ui = new Object[3];
		TestProjects.sync(() -> {
			Shell shell = new Shell();
			ReSortingTreeViewer viewer = new ReSortingTreeViewer(shell);
			viewer.setContentProvider(new TreeNodeContentProvider());
			viewer.setLabelProvider(new TreeNodeLabelProvider());
			viewer.setComparator(new ViewerComparator());
			ITreeNodeProvider<ContentRoot, ContentRoot> root = new TreeNodeProvider.RootTreeBuilder(
					GUITreeViewerManipulator.wrap(viewer, TreeNodeViewerElementProvider.INSTANCE))
					.addSubTree(SubTreeBuilder.create(new FixedCollectionContentProvider<>(Collections.singleton(scope)), new TreeScopeLabelProvider(), NoImageProvider.create())
							.addSubTree(SubTreeBuilder.create(new PackagesInScopeContentProvider(), new TreePackageLabelProvider(), new TreePackageImageProvider())
									.addSubTree(SubTreeBuilder.create(new TypesInPackageContentProvider(), new TreeResourceLabelProvider(), NoImageProvider.create())
											.addSubTree(new InstancesForTypeContentProvider(), new TreeResourceLabelProvider(), NoImageProvider.create()))))
					.finish();
			viewer.setInput(root.getChildren(TreeNodeProvider.CONTENT_ROOT_NODE).get(0));
			viewer.expandAll();
			ui[0] = shell;
			ui[1] = viewer;
			ui[2] = root;
		});
		ReSortingTreeViewer viewer = (ReSortingTreeViewer) ui[1];
		try {
			String[] shown = new String[1];
			TestProjects.sync(() -> shown[0] = labels(viewer.getTree().getItems()).subList(0, 6).toString());
			assertEquals("[tree, a, Shape, Alpha, Beta, t]", shown[0]);
			ApiTests.rename(alpha, "Zeta");
			ApiTests.waitUntil("the renamed Zeta is sorted after Beta", () -> {
				shown[0] = labels(viewer.getTree().getItems()).subList(0, 6).toString();
				return shown[0].equals("[tree, a, Shape, Beta, Zeta, t]");
			});
		} finally {
			TestProjects.sync(() -> {
				((ITreeNodeProvider<?, ?>) ui[2]).dispose();
				((Shell) ui[0]).dispose();
			});
		}
	}

	/** The labels of the items and their descendants, depth first. */
	private static List<String> labels(TreeItem[] items) {
		List<String> labels = new ArrayList<>();
		for (TreeItem item : items) {
			labels.add(item.getText());
			labels.addAll(labels(item.getItems()));
		}
		return labels;
	}
}
