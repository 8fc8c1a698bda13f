package ch.dalbenex.environment.tests.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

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
import ch.dalbenex.core.selector.token.IFunctionToken;
import ch.dalbenex.core.selector.token.TokenPackage;
import ch.dalbenex.core.undo.GlobalEditContext;
import ch.dalbenex.core.update.IModifiable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.editor.EditorSelection;
import ch.dalbenex.environment.editor.FocusPath;
import ch.dalbenex.environment.editor.selection.PredicateSelection;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.util.NoResult;

/** The commands, property testers, adapters and navigator labels of issue 15, through their registrations. */
public class CommandsAndAdaptersTest {

	private static final String NS = "ch.dalbenex.environment.";

	private static IProject project;
	private static PackagedResource tags, item, function, order, invoice;

	/** One project for all: the model of this base takes up the projects there are when it is first used. */
	@BeforeClass
	public static void createProject() throws Exception {
		project = TestProjects.createDalbenexProject("issue15");
		tags = TestProjects.writeNamedResource(project, "", "tags", CorePackage.Attribute);
		item = writeResource(project, "Item", tags.getResource(), "b", "c", "a");
		function = TestProjects.writeNamedResource(project, "", "call", CorePackage.Class);
		order = TestProjects.writeNamedResource(project, "p", "Order", CorePackage.Class);
		invoice = TestProjects.writeNamedResource(project, "", "Invoice", CorePackage.Class);
		for (PackagedResource resource : List.of(tags, item, function, order, invoice)) {
			TestProjects.waitForResource(resource);
		}
	}

	@Test
	public void sortingAPropertyReordersSavesAndUndoes() throws Exception {
		PackagedResource subject = item;
		SubjectPredicate property = new SubjectPredicate(subject, tags.getResource());
		assertTrue(test(new StructuredSelection(property), "ch.dalbenex.environment.hasSortItems"));

		ParameterizedCommand command = ParameterizedCommand.generateCommand(commandService().getCommand("ch.dalbenex.dsl.SortProperty"),
				Map.of("ch.dalbenex.dsl.SortProperty.Property", subject.getPackage() + ":" + subject.getResource() + ":" + tags.getResource()));
		call(() -> handlerService().executeCommand(command, null));
		assertEquals(List.of("a", "b", "c"), values(property));
		IFile file = project.getFile("asrc/" + subject.getResource() + ".asr");
		waitUntil(() -> {
			String content = new String(file.getContents().readAllBytes(), "UTF-8");
			return content.indexOf(">a<") < content.indexOf(">b<") && content.indexOf(">b<") < content.indexOf(">c<");
		});

		call(() -> PlatformUI.getWorkbench().getOperationSupport().getOperationHistory()
				.undo(PlatformUI.getWorkbench().getOperationSupport().getUndoContext(), null, null));
		assertEquals(List.of("b", "c", "a"), values(property));
	}

	@Test
	public void theVirtualFunctionCallCommandsFollowTheFlag() throws Exception {
		StructuredSelection virtual = selection(function, token(function, null));
		StructuredSelection nonVirtual = selection(function, token(function, Boolean.FALSE));
		assertTrue(test(new StructuredSelection(token(function, null)), NS + "isVirtual"));
		assertFalse(test(new StructuredSelection(token(function, Boolean.FALSE)), NS + "isVirtual"));

		try {
			execute(NS + "setvirtualfunctioncall", virtual);
			throw new AssertionError("enabled on a virtual call");
		} catch (NotEnabledException e) {
			// the tester isVirtual disables it
		}
		execute(NS + "togglevirtualfunctioncall", virtual);
		assertEquals(BooleanLiteralAspect.FALSE, virtualFlag(function));

		execute(NS + "setvirtualfunctioncall", nonVirtual);
		assertNull(virtualFlag(function));
	}

	@Test
	public void filesAndEditorSelectionsAdaptToTheModel() throws Exception {
		PackagedResource resource = order;
		IFile file = project.getFile("asrc/p/" + resource.getResource() + ".asr");
		assertEquals(resource, Platform.getAdapterManager().getAdapter(file, PackagedResource.class));
		assertEquals(resource.getPackage(), Platform.getAdapterManager().getAdapter(file.getParent(), Package.class));
		assertNull(Platform.getAdapterManager().getAdapter(project.getFile(".asproject"), PackagedResource.class));
		ResourceMapping mapping = Platform.getAdapterManager().getAdapter(file, ResourceMapping.class);
		assertEquals("ch.dalbenex.environment.modelProvider", mapping.getModelProviderId());
		assertNotNull(mapping.getModelProvider());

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
			view[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
			viewer[0] = (TreeViewer) view[0].getViewSite().getSelectionProvider();
			org.eclipse.ui.ide.IDE.registerAdapters(); // what the IDE's workbench advisor does; the test workbench has none
			viewer[0].setInput(ResourcesPlugin.getWorkspace().getRoot()); // the IDE's page input
			viewer[0].expandToLevel(project, TreeViewer.ALL_LEVELS); // this project only: Java projects of other tests hold whole JREs
			return null;
		});
		waitUntil(() -> call(() -> labels(viewer[0].getTree().getItems()).contains("Invoice")));

		call(() -> EnvironmentPlugin.executeAndSave(GlobalEditContext.DEFAULT, new WriteJob<NoResult>() {
			@Override
			protected NoResult doExecuteOn(IModifiable modifiable) {
				Update.setSimpleName(modifiable, resource.getResource(), "Bill");
				return NoResult.NO_RESULT;
			}
		}));
		waitUntil(() -> call(() -> labels(viewer[0].getTree().getItems()).contains("Bill")));

		// the row is the file: revealing the file selects it, and opening it (double-click, Return) opens the model editor
		IFile file = project.getFile("asrc/" + resource.getResource() + ".asr");
		Object row = call(() -> {
			EnvironmentUtil.selectAndReveal(file, true);
			return viewer[0].getStructuredSelection().getFirstElement();
		});
		assertEquals(resource, row);
		assertEquals(file, Adapters.adapt(row, IResource.class));
		waitUntil(() -> call(() -> view[0].getViewSite().getActionBars().getGlobalActionHandler("org.eclipse.ui.navigator.Open") != null));
		String editorId = call(() -> {
			view[0].getViewSite().getActionBars().getGlobalActionHandler("org.eclipse.ui.navigator.Open").run();
			IWorkbenchPage page = view[0].getSite().getPage();
			String id = page.getActiveEditor().getSite().getId();
			page.closeAllEditors(false);
			return id;
		});
		assertEquals("ch.dalbenex.ui.editor.dslEditor", editorId);

		// a resource file added from outside shows its name once the model holds it (the viewer adds the file before)
		call(() -> TestProjects.writeNamedResource(project, "", "Receipt", CorePackage.Class));
		waitUntil(() -> call(() -> labels(viewer[0].getTree().getItems()).contains("Receipt")));
	}

	private static List<String> labels(TreeItem[] items) {
		List<String> result = new ArrayList<String>();
		for (TreeItem item : items) {
			result.add(item.getText());
			result.addAll(labels(item.getItems()));
		}
		return result;
	}

	private static IFunctionToken token(PackagedResource function, Boolean virtual) {
		return new IFunctionToken() {
			@Override
			public Boolean getVirtual() {
				return virtual;
			}

			@Override
			public INode getElementId() {
				return function.getResource();
			}
		};
	}

	private static StructuredSelection selection(PackagedResource function, IFunctionToken token) {
		return new StructuredSelection(new EditorSelection(function.getPackage(), function.getResource(), token,
				new FocusPath(Collections.<Statement> emptyList(), Collections.<PredicateSelection> emptyList())));
	}

	private static INode virtualFlag(PackagedResource function) {
		return Select.objectForAttributeOrNull(TestProjects.executor(), TokenPackage.FunctionToken_virtual, function.getResource());
	}

	private static IEvaluationContext context(StructuredSelection selection) {
		IEvaluationContext context = handlerService().createContextSnapshot(false);
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, selection);
		return context;
	}

	private static void execute(String commandId, StructuredSelection selection) throws Exception {
		call(() -> handlerService().executeCommandInContext(new ParameterizedCommand(commandService().getCommand(commandId), null), null,
				context(selection)));
	}

	/** Evaluates a property test on the elements of the selection, as the plugin.xml expressions do. */
	private static boolean test(StructuredSelection selection, String property) throws Exception {
		Element test = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test");
		test.setAttribute("property", property);
		test.setAttribute("forcePluginActivation", "true");
		return call(() -> ExpressionConverter.getDefault().perform(test)
				.evaluate(new EvaluationContext(null, selection.getFirstElement())) == EvaluationResult.TRUE);
	}

	private static List<String> values(SubjectPredicate property) {
		List<String> result = new ArrayList<String>();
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
		StringBuilder xml = new StringBuilder("<dalbenex-resource format=\"5.6.0\" root=\"" + guid + "\">\n\t<resource id=\"" + guid + "\">\n");
		xml.append("\t\t<statement id=\"" + new Resource().getId() + "\" predicate=\"" + CorePackage.NamedResource_name.getId() + "\">" + name
				+ "</statement>\n");
		for (String value : values) {
			xml.append("\t\t<statement id=\"" + new Resource().getId() + "\" predicate=\"" + attribute + "\">" + value + "</statement>\n");
		}
		xml.append("\t</resource>\n</dalbenex-resource>\n");
		TestProjects.write(project.getFile("asrc/" + guid + ".asr"), xml.toString());
		return new PackagedResource(TestProjects.pkg(project, ""), resource);
	}

	private static ICommandService commandService() {
		return PlatformUI.getWorkbench().getService(ICommandService.class);
	}

	private static IHandlerService handlerService() {
		return PlatformUI.getWorkbench().getService(IHandlerService.class);
	}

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
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call().booleanValue()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}
}
