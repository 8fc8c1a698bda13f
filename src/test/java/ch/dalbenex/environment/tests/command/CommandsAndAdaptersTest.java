/*
 * Exercises workbench-registered commands, property testers, adapters and navigator labels against
 * one project with five resources, created once for all tests. The tests drive the real model
 * editor, the Project Explorer and the handler service. They click table rows and menu items by
 * sending SWT events and run commands through IHandlerService. They then read the results from the
 * model through Select, from the .asr files as text and from the undo history. All UI work goes
 * through call, which runs on the display thread and rethrows the caught exception. Changes that
 * arrive later are polled by waitUntil for up to 20 seconds.
 */
package ch.dalbenex.environment.tests.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.BeforeClass;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.job.Update;
import ch.dalbenex.core.job.WriteJob;
import ch.dalbenex.core.model.aspects.impl.BooleanLiteralAspect;
import ch.dalbenex.core.selector.token.TokenPackage;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.core.undo.RootResourceEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.editor.EditorSelection;
import ch.dalbenex.environment.editor.FocusPath;
import ch.dalbenex.environment.editor.IResourceEditor;
import ch.dalbenex.environment.editor.selection.PredicateSelection;
import ch.dalbenex.environment.navigator.ProjectLabelProvider;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.tests.ui.UiTests;
import ch.dalbenex.environment.undo.DalbenexUndoContext;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.environment.util.editor.ActiveEditorSelection;
import ch.dalbenex.util.NoResult;

/** The commands, property testers, adapters and navigator labels of issue 15, through their registrations. */
public class CommandsAndAdaptersTest {

	/**
	 * Prefix of this plugin's command ids.
	 */
	private static final String NS = "ch.dalbenex.environment.";

	private static IProject project;
	/**
	 * These resources are shared, so a rename in one test stays for the rest: order becomes
	 * Purchase and invoice becomes Bill. Files are therefore looked up by resource id, not by
	 * name.
	 */
	private static PackagedResource tags, item, function, order, invoice;

	/** One project for all: the model of this base takes up the projects there are when it is first used. */
	@BeforeClass
	public static void createProject() throws Exception {
		project = TestProjects.createDalbenexProject("issue15");
		// tags is an attribute in the default package "", and item stores three of its values in
		// the order b, c, a, so a sort by value has something to change.
		tags = TestProjects.writeNamedResource(project, "", "tags", CorePackage.Attribute);
		// The file is written as raw XML, so the values keep exactly the order given.
		item = writeResource(project, "Item", tags.getResource(), "b", "c", "a");
		function = TestProjects.writeNamedResource(project, "", "call", TokenPackage.FunctionToken);
		order = TestProjects.writeNamedResource(project, "p", "Order", CorePackage.Class);
		invoice = TestProjects.writeNamedResource(project, "", "Invoice", CorePackage.Class);
		// Every resource must be in the model before any test runs.
		for (PackagedResource resource : List.of(tags, item, function, order, invoice)) {
			TestProjects.waitForResource(resource);
		}
	}

	@Test
	public void sortingAPropertyInTheEditorReordersItSavingTheEditorWritesItAndItUndoes() throws Exception {
		PackagedResource subject = item;
		// The property is the pair of subject item and predicate tags that the sort acts on.
		SubjectPredicate property = new SubjectPredicate(subject, tags.getResource());
		List<Object> heard = new ArrayList<Object>();
		// Records the first selected element of each selection event from an IResourceEditor. It
		// is disposed right after the click, so the last entry is the click's selection.
		ActiveEditorSelection active = call(() -> new ActiveEditorSelection(IResourceEditor.class,
				event -> heard.add(((IStructuredSelection) event.getSelection()).getFirstElement())));
		// The row "tags = b" is the first tags value as written.
		Table table = select(subject, "tags = b");
		IEditorPart editor = call(() -> page().getActiveEditor());
		call(() -> {
			active.dispose();
			return null;
		});
		// The editor's selection adapts to the property, which is what the sort command needs.
		assertEquals(property, Adapters.adapt(heard.get(heard.size() - 1), SubjectPredicate.class));

		// The menu path is Sort by, then "(by value)".
		call(() -> choose(table.getMenu(), "Sort by", "(by value)"));
		// The model is sorted at once, but the editor is dirty and the file still holds b, c, a
		// until the save.
		assertEquals(List.of("a", "b", "c"), values(property));
		assertTrue(call(() -> editor.isDirty()));
		IFile file = project.getFile("asrc/" + subject.getResource() + ".asr");
		// fileValues orders the given values by where they appear in the file.
		assertEquals(List.of("b", "c", "a"), fileValues(file, List.of("a", "b", "c")));
		call(() -> handlerService().executeCommand("org.eclipse.ui.file.save", null));
		assertFalse(call(() -> editor.isDirty()));
		assertEquals(List.of("a", "b", "c"), fileValues(file, List.of("a", "b", "c")));

		call(() -> PlatformUI.getWorkbench().getOperationSupport().getOperationHistory()
				.undo(new DalbenexUndoContext(new RootResourceEditContext(subject)), null, null));
		assertEquals(List.of("b", "c", "a"), values(property));
		call(() -> page().closeEditor(editor, false));
	}

	@Test
	public void theVirtualFunctionCallCommandsOfTheEditorToggleAndSaveTheFlag() throws Exception {
		// The row text is "typeOf = " followed by the token type.
		Table table = select(function, "typeOf = " + TokenPackage.FunctionToken);
		IEditorPart editor = call(() -> page().getActiveEditor());
		assertNotEnabled("ch.dalbenex.dsl.SortProperty"); // nothing to sort by
		assertNotEnabled(NS + "setvirtualfunctioncall"); // the call is virtual
		// Choosing the menu item writes the flag as false and saves it, so the file already holds
		// it while the editor stays clean.
		call(() -> choose(table.getMenu(), "Virtual Function Call"));
		assertEquals(BooleanLiteralAspect.FALSE, virtualFlag(function));
		IFile file = project.getFile("asrc/" + function.getResource() + ".asr");
		// The check matches the saved statement as predicate id, then the value false between
		// tags.
		assertTrue(fileContent(file).contains("predicate=\"" + TokenPackage.FunctionToken_virtual + "\">false<"));
		// Edit > Undo and Redo in the editor: the saved change is undone and redone in the file too
		execute("org.eclipse.ui.edit.undo");
		// Undo removes the statement from the model and from the file and leaves the editor clean;
		// redo writes it back.
		assertNull(virtualFlag(function));
		assertFalse(fileContent(file).contains(TokenPackage.FunctionToken_virtual.toString()));
		assertFalse(call(() -> editor.isDirty()));
		execute("org.eclipse.ui.edit.redo");
		assertTrue(fileContent(file).contains("predicate=\"" + TokenPackage.FunctionToken_virtual + "\">false<"));

		// Making the call virtual again leaves no statement at all, in the model or the file,
		// which is the state before the first choice.
		execute(NS + "setvirtualfunctioncall");
		assertNull(virtualFlag(function));
		assertFalse(fileContent(file).contains(TokenPackage.FunctionToken_virtual.toString()));
		assertFalse(call(() -> editor.isDirty()));
		call(() -> page().closeEditor(editor, false));
	}

	@Test
	public void filesAndEditorSelectionsAdaptToTheModel() throws Exception {
		PackagedResource resource = order;
		IFile file = project.getFile("asrc/p/" + resource.getResource() + ".asr");
		// An .asr file adapts to its PackagedResource and its folder to the Package. The
		// .asproject file adapts to nothing.
		assertEquals(resource, Platform.getAdapterManager().getAdapter(file, PackagedResource.class));
		assertEquals(resource.getPackage(), Platform.getAdapterManager().getAdapter(file.getParent(), Package.class));
		assertNull(Platform.getAdapterManager().getAdapter(project.getFile(".asproject"), PackagedResource.class));
		ResourceMapping mapping = Platform.getAdapterManager().getAdapter(file, ResourceMapping.class);
		// The file's ResourceMapping comes from this plugin's model provider, which must exist.
		assertEquals("ch.dalbenex.environment.modelProvider", mapping.getModelProviderId());
		assertNotNull(mapping.getModelProvider());

		// An editor selection focused on the name predicate adapts both to that subject and
		// predicate and to the resource's file.
		EditorSelection selection = new EditorSelection(resource.getPackage(), resource.getResource(), null,
				new FocusPath(Collections.<Statement> emptyList(), List.of(new PredicateSelection(resource.getResource(), CorePackage.NamedResource_name))));
		assertEquals(new SubjectPredicate(resource, CorePackage.NamedResource_name), Platform.getAdapterManager().getAdapter(selection, SubjectPredicate.class));
		assertEquals(file, Platform.getAdapterManager().getAdapter(selection, org.eclipse.core.resources.IResource.class));
	}

	@Test
	public void theProjectExplorerShowsModelNamesFollowsTheModelAndOpensRows() throws Exception {
		PackagedResource resource = invoice;
		TreeViewer[] viewer = new TreeViewer[1];
		IViewPart[] view = new IViewPart[1];
		call(() -> {
			// The Project Explorer's selection provider is its TreeViewer.
			view[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
			viewer[0] = (TreeViewer) view[0].getViewSite().getSelectionProvider();
			org.eclipse.ui.ide.IDE.registerAdapters(); // what the IDE's workbench advisor does; the test workbench has none
			viewer[0].setInput(ResourcesPlugin.getWorkspace().getRoot()); // the IDE's page input
			viewer[0].expandToLevel(project, TreeViewer.ALL_LEVELS); // this project only: Java projects of other tests hold whole JREs
			return null;
		});
		// The row shows the model name Invoice, not the file name, which is the resource id.
		waitUntil(() -> call(() -> labels(viewer[0].getTree().getItems()).contains("Invoice")));

		rename(resource, "Bill");
		waitUntil(() -> call(() -> labels(viewer[0].getTree().getItems()).contains("Bill")));

		// the row is the file: revealing the file selects it, and opening it (double-click, Return) opens the model editor
		IFile file = project.getFile("asrc/" + resource.getResource() + ".asr");
		// Revealing the file selects the PackagedResource itself as the row, and that row adapts
		// back to the file.
		Object row = call(() -> {
			EnvironmentUtil.selectAndReveal(file, true);
			return viewer[0].getStructuredSelection().getFirstElement();
		});
		assertEquals(resource, row);
		assertEquals(file, Adapters.adapt(row, IResource.class));
		// The Open action is registered only after the selection, so the test polls for it.
		waitUntil(() -> call(() -> view[0].getViewSite().getActionBars().getGlobalActionHandler("org.eclipse.ui.navigator.Open") != null));
		String editorId = call(() -> {
			// Opens the row, reads the active editor's id, then closes all editors without saving.
			view[0].getViewSite().getActionBars().getGlobalActionHandler("org.eclipse.ui.navigator.Open").run();
			IWorkbenchPage page = view[0].getSite().getPage();
			String id = page.getActiveEditor().getSite().getId();
			page.closeAllEditors(false);
			return id;
		});
		assertEquals("ch.dalbenex.ui.editor.dslEditor", editorId);

		// a resource file added from outside shows its name once the model holds it (the viewer adds the file before)
		PackagedResource receipt = call(() -> TestProjects.writeNamedResource(project, "", "Receipt", CorePackage.Class));
		waitUntil(() -> call(() -> labels(viewer[0].getTree().getItems()).contains("Receipt")));
		// deleted from outside, it leaves the model
		call(() -> { ProjectUtil.findFileFor(receipt).delete(true, null); return null; });
		// The deletion is polled in the model, not in the viewer.
		waitUntil(() -> !Select.exists(TestProjects.executor(), receipt));
	}

	@Test
	public void projectLabelsStillFollowTheNamesAfterANewProjectChangedAllImages() throws Exception {
		// a plain viewer relabels every row at once, as the Project Explorer does when no decoration is pending
		TableViewer viewer = call(() -> {
			TableViewer result = new TableViewer(new Shell());
			result.setContentProvider(ArrayContentProvider.getInstance());
			result.setLabelProvider(new ProjectLabelProvider());
			result.setInput(List.of(order));
			return result;
		});
		// A new project with its own resource is created and waited for before the rename, and the
		// label must still follow the name afterwards.
		TestProjects.waitForResource(TestProjects.writeNamedResource(TestProjects.createDalbenexProject("explorer"), "", "Other", CorePackage.Class));

		rename(order, "Purchase");
		// Polls until the row shows the new name.
		waitUntil(() -> call(() -> viewer.getTable().getItem(0).getText().equals("Purchase")));
		call(() -> {
			viewer.getControl().getShell().dispose();
			return null;
		});
	}

	/** Renames the resource through a saved write in the display thread. */
	private static void rename(PackagedResource resource, String name) throws Exception {
		// The write runs in GlobalEditContext.DEFAULT and is saved.
		call(() -> EnvironmentPlugin.executeAndSave(GlobalEditContext.DEFAULT, new WriteJob<NoResult>() {
			@Override
			protected NoResult doExecuteOn(IModifiable modifiable) {
				Update.setSimpleName(modifiable, resource.getResource(), name);
				return NoResult.NO_RESULT;
			}
		}));
	}

	private static List<String> labels(TreeItem[] items) {
		List<String> result = new ArrayList<String>();
		for (TreeItem item : items) {
			result.add(item.getText());
			result.addAll(labels(item.getItems()));
		}
		return result;
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Opens the resource in the model editor, selects the row as a click does and returns the editor's table. */
	private static Table select(PackagedResource resource, String row) throws Exception {
		// Searches every Table under the editor's shell for a row whose text matches exactly.
		// setSelection sends no event, so a Selection event carrying the item stands in for the
		// click. It fails if no row matches.
		return call(() -> {
			IEditorPart editor = EnvironmentUtil.openResourceEditor(resource.getPackage(), resource.getResource());
			for (Table table : UiTests.find(editor.getSite().getShell(), Table.class)) {
				for (TableItem item : table.getItems()) {
					if (item.getText().equals(row)) {
						table.setSelection(item);
						Event click = new Event();
						click.item = item;
						table.notifyListeners(SWT.Selection, click);
						return table;
					}
				}
			}
			throw new AssertionError("no row " + row);
		});
	}

	/** Shows the menu (and the sub-menus on the way) as the workbench does, chooses the item on the path, hides it. */
	private static Object choose(Menu menu, String... path) {
		// The Show event lets the menu's listeners fill its items before they are searched. Each
		// level sends its own Hide in finally. For example, "Sort by" then "(by value)" shows the
		// menu, recurses into the Sort by submenu with ["(by value)"], selects that item, then
		// hides the submenu and the menu.
		menu.notifyListeners(SWT.Show, new Event());
		try {
			for (MenuItem item : menu.getItems()) {
				if (item.getText().equals(path[0])) {
					if (path.length > 1) {
						return choose(item.getMenu(), Arrays.copyOfRange(path, 1, path.length));
					}
					item.notifyListeners(SWT.Selection, new Event());
					return null;
				}
			}
			throw new AssertionError("no " + path[0] + " in " + List.of(menu.getItems()));
		} finally {
			menu.notifyListeners(SWT.Hide, new Event());
		}
	}

	private static String fileContent(IFile file) throws Exception {
		// The file is decoded as UTF-8.
		return new String(file.getContents().readAllBytes(), "UTF-8");
	}

	/** @return the values in the order the file holds them */
	private static List<String> fileValues(IFile file, List<String> values) throws Exception {
		String content = fileContent(file);
		List<String> result = new ArrayList<String>(values);
		// Values are sorted by the first index of ">value<". If the file holds b, then c, then a,
		// the values [a, b, c] come back as [b, c, a]. A value that is not in the file has index
		// -1 and sorts first.
		result.sort((a, b) -> content.indexOf(">" + a + "<") - content.indexOf(">" + b + "<"));
		return result;
	}

	private static INode virtualFlag(PackagedResource function) {
		// Returns null when the function has no virtual statement.
		return Select.objectForAttributeOrNull(TestProjects.executor(), TokenPackage.FunctionToken_virtual, function.getResource());
	}

	/** Runs the command on the workbench's selection, as its key binding would. */
	private static void execute(String commandId) throws Exception {
		call(() -> handlerService().executeCommand(commandId, null));
	}

	private static void assertNotEnabled(String commandId) throws Exception {
		// Only NotEnabledException counts as a pass; any other exception from the command reaches
		// the caller.
		try {
			execute(commandId);
			throw new AssertionError(commandId + " is enabled");
		} catch (NotEnabledException e) {
			// as its handler's enabledWhen says
		}
	}

	private static List<String> values(SubjectPredicate property) {
		List<String> result = new ArrayList<String>();
		// Collects the objects of the subject's statements with the property's predicate, in the
		// order Select gives them.
		for (Statement statement : Select.statements(TestProjects.executor(), property.subject())) {
			if (statement.predicate().equals(property.predicate())) {
				result.add(statement.object().toString());
			}
		}
		return result;
	}

	private static PackagedResource writeResource(IProject project, String name, INode attribute, String... values) throws Exception {
		Resource resource = new Resource();
		String guid = resource.getId().toString();
		// Each statement gets a fresh id from a new Resource. The name statement comes first, then
		// one statement per value in argument order.
		StringBuilder xml = new StringBuilder("<dalbenex-resource format=\"5.6.0\" root=\"" + guid + "\">\n\t<resource id=\"" + guid + "\">\n");
		xml.append("\t\t<statement id=\"" + new Resource().getId() + "\" predicate=\"" + CorePackage.NamedResource_name.getId() + "\">" + name
				+ "</statement>\n");
		for (String value : values) {
			xml.append("\t\t<statement id=\"" + new Resource().getId() + "\" predicate=\"" + attribute + "\">" + value + "</statement>\n");
		}
		xml.append("\t</resource>\n</dalbenex-resource>\n");
		TestProjects.write(project.getFile("asrc/" + guid + ".asr"), xml.toString());
		// The resource lies at the asrc root, so it belongs to the default package "".
		return new PackagedResource(TestProjects.pkg(project, ""), resource);
	}

	private static IHandlerService handlerService() {
		return PlatformUI.getWorkbench().getService(IHandlerService.class);
	}

	/**
	 * The lambda can neither return a value nor throw a checked exception, so the result and the
	 * exception go out through arrays. The exception is rethrown on the caller's thread.
	 */
	private static <T> T call(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		TestProjects.sync(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds from now. The condition is checked before the deadline, so a
		// condition that holds on the last poll still passes. Polls come 100 ms apart.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call().booleanValue()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}
}
