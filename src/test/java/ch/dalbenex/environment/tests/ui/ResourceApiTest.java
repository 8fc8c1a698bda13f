/*
 * Calls the plug-in's public helpers for new resources, content assist, resource folders,
 * unzipping and background tasks, and checks their effects on the workspace, the model and the
 * returned values. The tests that need classes reuse UiTests.model; the folder and unzip tests
 * make their own plain projects.
 */
package ch.dalbenex.environment.tests.ui;

import static ch.dalbenex.environment.tests.ui.UiTests.sync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.junit.Test;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.tests.TestProjects;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.environment.util.Unzip;
import ch.dalbenex.environment.util.VisibleBackgroundTaskExecutor;
import ch.dalbenex.environment.wizard.contentassist.ResourceProposalProvider;
import ch.dalbenex.environment.wizard.contentassist.SimpleNameInsertion;
import ch.dalbenex.environment.wizard.resource.INewResourceContext.Placement;
import ch.dalbenex.environment.wizard.resource.NewResourceContext;

/** The plug-in's API for new resources, content assist, resource folders, unzipping and background tasks, called as other plug-ins do. */
public class ResourceApiTest {

	@Test
	public void theRegisteredFactoryCreatesTheNewResourceInThePackageAndRunsThePostJob() throws Exception {
		// The first resource of the model is used as Customer; its package is where the new class
		// goes.
		PackagedResource customer = UiTests.model().get(0);
		List<INode> postJobNodes = new ArrayList<INode>();
		NewResourceContext context = new NewResourceContext(customer);
		context.setPlacement(new Placement(customer.getPackage()));
		context.setNameProposal("BigCustomer");
		// No editor is opened, so the test needs no editor cleanup.
		context.setOpenEditor(false);
		// The post-creation job records each node it is given, so the assertion below proves it
		// ran once with the new node.
		context.setPostCreationJob((session, node) -> postJobNodes.add(node));
		// Runs on the display thread because the call takes a shell.
		PackagedResource created = sync(() -> EnvironmentUtil.createNewResource(UiTests.workbenchShell(), context));
		assertEquals(customer.getPackage(), created.getPackage());
		assertEquals(Arrays.asList(created.getResource()), postJobNodes);
		// The model learns of the new file asynchronously, so its name is read only after
		// waitForResource.
		TestProjects.waitForResource(created);
		IReadJobExecutor executor = TestProjects.executor();
		assertEquals("BigCustomer", Select.simpleName(executor, created.getResource()));
	}

	@Test
	public void contentAssistProposesBySimpleOrDottedNamePrefix() throws Exception {
		List<PackagedResource> model = UiTests.model();
		IReadJobExecutor executor = TestProjects.executor();
		ResourceProposalProvider provider = new ResourceProposalProvider(model, executor, new SimpleNameInsertion(executor));
		// Only text up to the position counts: position 2 in "cuX" gives the prefix "cu", so the X
		// is ignored and Customer matches.
		assertEquals("[Customer]", contents(provider, "cuX", 2));
		// The whole dotted text "a.b.C" is used, so both classes of package a.b starting with C
		// are proposed, Customer first.
		assertEquals("[Customer, Contract]", contents(provider, "a.b.C", 5));
		assertEquals("[Order]", contents(provider, "c.o", 3));
		// "a.O" gives nothing although Order starts with O, so the package part of a dotted prefix
		// has to match as well.
		assertEquals("[]", contents(provider, "a.O", 3));
	}

	/**
	 * Fetches the proposals on the display thread and returns their contents as a list string such
	 * as "[Customer, Contract]".
	 */
	private static String contents(ResourceProposalProvider provider, String text, int position) {
		List<String> contents = new ArrayList<String>();
		for (IContentProposal proposal : sync(() -> provider.getProposals(text, position))) {
			contents.add(proposal.getContent());
		}
		return contents.toString();
	}

	@Test
	public void creatingAResourceFolderAddsTheNatureAndRegistersTheFolder() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("uifolders");
		// A plain project without the nature, so any nature it has afterwards comes from
		// createResourceFolder.
		project.create(null);
		project.open(null);
		IFolder folder = project.getFolder("models");
		sync(() -> EnvironmentUtil.createResourceFolder(folder, null));
		assertTrue(folder.exists());
		assertTrue(project.hasNature("ch.dalbenex.environment.nature"));
		String settings = new String(project.getFile(".asproject").getContents().readAllBytes(), StandardCharsets.UTF_8);
		// The settings file now holds the folder's name in quotes.
		assertTrue(settings, settings.contains("\"models\""));
		// A folder inside a resource folder is refused, while another top-level folder of the
		// project is allowed.
		assertFalse(sync(() -> EnvironmentUtil.isAllowedResourceFolder(folder.getFolder("nested"))));
		assertTrue(sync(() -> EnvironmentUtil.isAllowedResourceFolder(project.getFolder("other"))));
	}

	@Test
	public void unzipRefusesEntriesOutsideTheTarget() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("uiunzip");
		project.create(null);
		project.open(null);
		IFolder target = project.getFolder("target");
		target.create(true, true, null);
		// The archive holds one harmless entry and one whose path leaves the target:
		// target/sub/../../outside.txt resolves to outside.txt in the project root.
		File zip = File.createTempFile("slip", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("inside.txt"));
			out.write("in".getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry("sub/../../outside.txt"));
			out.write("out".getBytes(StandardCharsets.UTF_8));
		}
		try {
			// Unzip must throw an IOException whose message contains "outside"; finishing normally
			// fails the test.
			Unzip.unzip(zip, target);
			fail("unzipped an entry outside the target");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("outside"));
		} finally {
			zip.delete();
		}
		// Refreshes so files written on disk become visible to the workspace before checking that
		// outside.txt was not created.
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		assertFalse(project.getFile("outside.txt").exists());
	}

	@Test
	public void aBackgroundTaskLeavesNoThreadBehind() throws Exception {
		Thread[] worker = new Thread[1];
		// get() blocks until the task has run, and the task records the thread it ran on.
		VisibleBackgroundTaskExecutor.DEFAULT.run("Background task", monitor -> worker[0] = Thread.currentThread()).get();
		// Waits at most 10 s for that thread to end; it must not be alive afterwards.
		worker[0].join(10000);
		assertFalse(worker[0].isAlive());
	}
}
