/*
 * Builds trees of tree-node providers over content providers and shows them in a
 * ReSortingTreeViewer. The tests check that renames re-sort rows and that a project change
 * relabels its row. They also check that two sibling file lists pass new rows to a listener and
 * stop following the workspace once disposed. show makes the shell, viewer and provider tree on
 * the display thread with a label-sorting ViewerComparator, and close disposes the provider tree
 * before the shell. labels flattens the rows depth first, so the order of a whole subtree is
 * compared as one list.
 */
package ch.dalbenex.environment.tests.api;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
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
import ch.dalbenex.environment.contentprovider.RequestedFilesContentProvider;
import ch.dalbenex.environment.contentprovider.TypesInPackageContentProvider;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.treeviewer.GUITreeViewerManipulator;
import ch.dalbenex.environment.treeviewer.ITreeNode;
import ch.dalbenex.environment.treeviewer.ITreeNodeChangeListener;
import ch.dalbenex.environment.treeviewer.ITreeNodeProvider;
import ch.dalbenex.environment.treeviewer.ReSortingTreeViewer;
import ch.dalbenex.environment.treeviewer.TreeNodeContentProvider;
import ch.dalbenex.environment.treeviewer.TreeNodeLabelProvider;
import ch.dalbenex.environment.treeviewer.TreeNodeProvider;
import ch.dalbenex.environment.treeviewer.TreeNodeProvider.SubTreeBuilder;
import ch.dalbenex.environment.treeviewer.TreeNodeViewerElementProvider;
import ch.dalbenex.environment.treeviewer.imageprovider.NoImageProvider;
import ch.dalbenex.environment.treeviewer.imageprovider.TreePackageImageProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.ToStringLabelProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.TreePackageLabelProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.TreeResourceLabelProvider;
import ch.dalbenex.environment.treeviewer.labelprovider.TreeScopeLabelProvider;
import ch.dalbenex.ui.widget.viewer.IAsyncViewerManipulator;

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
		int[] scopeLabels = new int[1];
		// The levels are scope, packages in the scope, types in each package and instances of each
		// type. The scope level has a label provider that counts its getLabel calls.
		Object[] ui = show(manipulator -> new TreeNodeProvider.RootTreeBuilder(manipulator)
				.addSubTree(SubTreeBuilder.create(new FixedCollectionContentProvider<>(Collections.singleton(scope)), new TreeScopeLabelProvider() {
					@Override
					public String getLabel(ITreeNode<IResourceScope> node) {
						scopeLabels[0]++;
						return super.getLabel(node);
					}
				}, NoImageProvider.create())
						.addSubTree(SubTreeBuilder.create(new PackagesInScopeContentProvider(), new TreePackageLabelProvider(), new TreePackageImageProvider())
								.addSubTree(SubTreeBuilder.create(new TypesInPackageContentProvider(), new TreeResourceLabelProvider(), NoImageProvider.create())
										.addSubTree(new InstancesForTypeContentProvider(), new TreeResourceLabelProvider(), NoImageProvider.create()))))
				.finish());
		ReSortingTreeViewer viewer = (ReSortingTreeViewer) ui[1];
		try {
			String[] shown = new String[1];
			// Only the first six flattened rows are compared, from the project row through package
			// t, so any rows after them do not matter.
			TestProjects.sync(() -> shown[0] = labels(viewer.getTree().getItems()).subList(0, 6).toString());
			assertEquals("[tree, a, Shape, Alpha, Beta, t]", shown[0]);
			ApiTests.rename(alpha, "Zeta");
			// The ViewerComparator sorts siblings by label, so after the rename Zeta must follow
			// Beta under Shape.
			ApiTests.waitUntil("the renamed Zeta is sorted after Beta", () -> {
				shown[0] = labels(viewer.getTree().getItems()).subList(0, 6).toString();
				return shown[0].equals("[tree, a, Shape, Beta, Zeta, t]");
			});
			// a changed project relabels its row
			int labelled = scopeLabels[0];
			// Changing only the project comment leaves its text the same, so the wait compares the
			// count of label calls with the count taken before the change.
			IProjectDescription description = project.getDescription();
			description.setComment("changed");
			project.setDescription(description, null);
			ApiTests.waitUntil("the changed project's row is relabelled", () -> scopeLabels[0] > labelled);
		} finally {
			close(ui);
		}
	}

	@Test
	public void aRenamedTopLevelRowIsReSorted() throws Exception {
		IProject project = TestProjects.createDalbenexProject("toplevel");
		PackagedResource alpha = TestProjects.writeNamedResource(project, "a", "Alpha", CorePackage.Class);
		PackagedResource beta = TestProjects.writeNamedResource(project, "a", "Beta", CorePackage.Class);
		TestProjects.waitForResource(alpha);
		TestProjects.waitForResource(beta);
		// The two resources sit directly under the root, with no scope or package rows above them.
		Object[] ui = show(manipulator -> new TreeNodeProvider.RootTreeBuilder(manipulator)
				.addSubTree(new FixedCollectionContentProvider<>(Arrays.asList(alpha, beta)), new TreeResourceLabelProvider(), NoImageProvider.create())
				.finish());
		ReSortingTreeViewer viewer = (ReSortingTreeViewer) ui[1];
		try {
			ApiTests.rename(alpha, "Zeta");
			// The whole flattened list must be exactly Beta, then Zeta.
			ApiTests.waitUntil("the renamed top-level Zeta is sorted after Beta",
					() -> labels(viewer.getTree().getItems()).equals(Arrays.asList("Beta", "Zeta")));
		} finally {
			close(ui);
		}
	}

	/** A caller's tree of two sibling file lists hands the lists' new rows on; a disposed list no longer follows the workspace. */
	@Test
	public void siblingListsHandOnTheirRowsAndStopFollowingTheWorkspaceWhenDisposed() throws Exception {
		IProject project = TestProjects.createDalbenexProject("files");
		IFile file = project.getFile("a.txt");
		file.create(new ByteArrayInputStream(new byte[0]), true, null);
		// This list is kept in a variable so that its content can be read after the tree that
		// holds it is disposed.
		RequestedFilesContentProvider files = new RequestedFilesContentProvider();
		List<Object> added = new ArrayList<>();
		TestProjects.sync(() -> {
			Shell shell = new Shell();
			try {
				ReSortingTreeViewer viewer = new ReSortingTreeViewer(shell);
				viewer.setContentProvider(new TreeNodeContentProvider());
				@SuppressWarnings("unchecked")
				ITreeNodeProvider<ContentRoot, Object> lists = (ITreeNodeProvider<ContentRoot, Object>) new TreeNodeProvider.ContentProviderTreeBuilder<ContentRoot>(
						GUITreeViewerManipulator.wrap(viewer, TreeNodeViewerElementProvider.INSTANCE),
						new FixedCollectionContentProvider<>(Collections.singleton(ContentRoot.ROOT)))
						.addSubTree(files, ToStringLabelProvider.create(), NoImageProvider.create())
						.addSubTree(new RequestedFilesContentProvider(), ToStringLabelProvider.create(), NoImageProvider.create())
						.finish();
				// The listener records the element of each added row and ignores removals.
				lists.addTreeNodeChangeListener(new ITreeNodeChangeListener<Object>() {
					@Override
					public void childAdded(ITreeNode<Object> node) {
						added.add(node.getElement());
					}

					@Override
					public void childRemoved(ITreeNode<Object> node) {
					}
				});
				// The root's children are asked for before the file is added, so the file arrives
				// as a change reported to the listener.
				lists.getChildren(TreeNodeProvider.CONTENT_ROOT_NODE);
				files.addFile(file);
				// The tree is disposed before the shell, within the same display-thread block.
				lists.dispose();
			} finally {
				shell.dispose();
			}
		});
		// The file was added once, through the first list only, so exactly one row was reported.
		assertEquals(Arrays.asList(file), added);
		file.delete(true, null);
		// The file was deleted after the list was disposed, so the list still holds it.
		assertEquals(Arrays.asList(file), files.getContent(ContentRoot.ROOT));
	}

	/** Shows the tree that build makes in a re-sorting tree viewer: the shell, the viewer and the tree. */
	private static Object[] show(Function<IAsyncViewerManipulator<ITreeNode<?>>, ITreeNodeProvider<ContentRoot, ContentRoot>> build) {
		Object[] ui = new Object[3];
		TestProjects.sync(() -> {
			Shell shell = new Shell();
			ReSortingTreeViewer viewer = new ReSortingTreeViewer(shell);
			viewer.setContentProvider(new TreeNodeContentProvider());
			viewer.setLabelProvider(new TreeNodeLabelProvider());
			// ViewerComparator compares label texts, which gives the alphabetical sibling order
			// the tests expect.
			viewer.setComparator(new ViewerComparator());
			ITreeNodeProvider<ContentRoot, ContentRoot> root = build.apply(GUITreeViewerManipulator.wrap(viewer, TreeNodeViewerElementProvider.INSTANCE));
			// The first child of the content root becomes the input, so the rows shown are that
			// node's children.
			viewer.setInput(root.getChildren(TreeNodeProvider.CONTENT_ROOT_NODE).get(0));
			// Expanding everything creates the items of every level, which labels needs in order
			// to read them.
			viewer.expandAll();
			ui[0] = shell;
			ui[1] = viewer;
			ui[2] = root;
		});
		return ui;
	}

	private static void close(Object[] ui) {
		// The provider tree is disposed before the shell that holds its viewer.
		TestProjects.sync(() -> {
			((ITreeNodeProvider<?, ?>) ui[2]).dispose();
			((Shell) ui[0]).dispose();
		});
	}

	/** The labels of the items and their descendants, depth first. */
	private static List<String> labels(TreeItem[] items) {
		// Each item comes before its descendants: items a (with children x and y) and b give [a,
		// x, y, b].
		List<String> labels = new ArrayList<>();
		for (TreeItem item : items) {
			labels.add(item.getText());
			labels.addAll(labels(item.getItems()));
		}
		return labels;
	}
}
