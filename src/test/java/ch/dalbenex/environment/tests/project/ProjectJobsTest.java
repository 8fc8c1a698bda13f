/*
 * Runs the plug-in's project actions, builder and classpath container page against workspace
 * projects. It checks the resulting natures, builder order, classpath, markers and manifest.
 * Actions start through Workbench.runAction, which returns a flag the test polls. Where an action
 * opens a dialog, the test first waits for the shell by title and presses its button.
 */
package ch.dalbenex.environment.tests.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.tests.TestProjects;

/** The jobs on projects, run through the registered actions, builder and container page. */
public class ProjectJobsTest {

	/**
	 * Nature id checked on projects after the add and remove actions.
	 */
	private static final String NATURE = "ch.dalbenex.environment.nature";
	/**
	 * Builder id expected directly after the Java builder in the build spec.
	 */
	private static final String BUILDER = "ch.dalbenex.environment.builder";

	/**
	 * A plain open project without natures; tests add natures themselves or through actions.
	 */
	private static IProject createProject(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		return project;
	}

	private static void runToEnd(String actionId, IProject project) throws Exception {
		// done[0] is polled until the action sets it, so the caller continues only after the
		// action has ended.
		boolean[] done = Workbench.runAction(actionId, project);
		Workbench.waitUntil(actionId, () -> done[0]);
	}

	@Test
	public void addingTheNatureAsksForTheResourceFolderAndTheProjectLoads() throws Exception {
		IProject project = createProject("natureProject");
		// The folder and a resource in it exist before the nature is added, so the project can
		// load them once the folder is configured.
		project.getFolder(TestProjects.RESOURCE_FOLDER).create(true, true, null);
		PackagedResource resource = TestProjects.writeNamedResource(project, "", "Order", CorePackage.Class);
		boolean[] done = Workbench.runAction("ch.dalbenex.environment.addDalbenexNature", project);
		Shell dialog = Workbench.waitForShell("Properties for ");
		// The action asks for the resource folder in a properties dialog; entering the folder and
		// pressing OK lets it finish.
		Workbench.enter(dialog, TestProjects.RESOURCE_FOLDER);
		Workbench.press(dialog, Integer.valueOf(IDialogConstants.OK_ID));
		Workbench.waitUntil("the action", () -> done[0]);
		assertTrue(project.hasNature(NATURE));
		// The stored settings must list exactly the one folder entered in the dialog.
		assertEquals(Arrays.asList(new Path(TestProjects.RESOURCE_FOLDER)),
				new ArrayList<>(ProjectPreferences.read(project).getResourcePaths().getPaths()));
		TestProjects.waitForResource(resource);

		runToEnd("ch.dalbenex.environment.removeDalbenexNature", project);
		assertFalse(project.hasNature(NATURE));
	}

	@Test
	public void setupPutsTheBuilderAfterTheJavaBuilderAndAddsSrcGen() throws Exception {
		IProject project = TestProjects.createDalbenexProject("setupProject");
		boolean[] done = Workbench.runAction("ch.dalbenex.environment.setupProjectForJavaModel", project);
		Workbench.press(Workbench.waitForShell("Add Missing Java Dependencies"), IDialogConstants.YES_LABEL);
		Workbench.waitUntil("the set-up", () -> done[0]);
		// Order and content both matter: the Java builder first, then the Dalbenex builder, and
		// nothing else.
		assertEquals(Arrays.asList("org.eclipse.jdt.core.javabuilder", BUILDER), builders(project));
		IJavaProject javaProject = JavaCore.create(project);
		// The raw classpath is turned into a map keyed by path; a key for src-gen's full path
		// means an entry for it was added.
		assertTrue(ProjectUtil.asClassPathEntryMap(javaProject.getRawClasspath(), new IClasspathEntry[0])
				.containsKey(project.getFolder("src-gen").getFullPath()));

		// the set-up added the Dalbenex container: the project is set up
		boolean[] second = Workbench.runAction("ch.dalbenex.environment.setupProjectForJavaModel", project);
		// The second run finds the project set up, so only an information dialog appears and OK
		// ends the action.
		Workbench.press(Workbench.waitForShell("Setup Dalbenex Functions"), IDialogConstants.OK_LABEL);
		Workbench.waitUntil("the info", () -> second[0]);
	}

	@Test
	public void setupAddsAMissingBuilderAfterTheJavaBuilder() throws Exception {
		IProject project = TestProjects.createDalbenexProject("setupNoBuilder");
		IProjectDescription description = project.getDescription();
		// Both natures but a build spec with only the Java builder, so the set-up has a builder to
		// add.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, NATURE });
		ICommand javaBuilder = description.newCommand();
		javaBuilder.setBuilderName("org.eclipse.jdt.core.javabuilder");
		description.setBuildSpec(new ICommand[] { javaBuilder });
		project.setDescription(description, null);
		// Only the JRE container on the classpath, so the set-up has dependencies to add and shows
		// its dialog.
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] {
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) }, null);
		boolean[] done = Workbench.runAction("ch.dalbenex.environment.setupProjectForJavaModel", project);
		Workbench.press(Workbench.waitForShell("Add Missing Java Dependencies"), IDialogConstants.YES_LABEL);
		Workbench.waitUntil("the set-up", () -> done[0]);
		assertEquals(Arrays.asList("org.eclipse.jdt.core.javabuilder", BUILDER), builders(project));
	}

	private static List<String> builders(IProject project) throws Exception {
		List<String> names = new ArrayList<>();
		// Builder names in build-spec order, which the asserts compare as a list.
		for (ICommand command : project.getDescription().getBuildSpec()) {
			names.add(command.getBuilderName());
		}
		return names;
	}

	@Test
	public void toggleJavaNatureAddsSourceAndJreThenRemovesTheNature() throws Exception {
		IProject project = createProject("toggleProject");
		// The first toggle adds the Java nature, with the project root as source folder and the
		// JRE container; the second toggle removes the nature.
		runToEnd("ch.dalbenex.environment.toggleJavaNature", project);
		assertTrue(project.hasNature(JavaCore.NATURE_ID));
		IClasspathEntry[] classPath = JavaCore.create(project).getRawClasspath();
		assertTrue(Arrays.asList(classPath).contains(JavaCore.newSourceEntry(project.getFullPath())));
		assertTrue(Arrays.asList(classPath)
				.contains(JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"))));
		runToEnd("ch.dalbenex.environment.toggleJavaNature", project);
		assertFalse(project.hasNature(JavaCore.NATURE_ID));
	}

	@Test
	public void aBuildMarksAMissingResourceFolderAndCleanOrRemovingTheNatureRemovesTheMarker() throws Exception {
		IProject project = TestProjects.createDalbenexProject("validationProject");
		// The settings file names a resource folder "missing" that does not exist, which the
		// validation must mark.
		TestProjects.write(project.getFile(".asproject"), "<asproject>\n\t<version format=\"5.6.0\"/>\n"
				+ "\t<resourceFolders><folder path=\"missing\"/></resourceFolders>\n</asproject>\n");
		TestProjects.executor();
		String[] messages = new String[1];
		// the validation is added to the builder when the plug-in has initialized
		Workbench.waitUntil("the marker", () -> {
			// Each poll runs a full build and reads the first settings-file marker, without
			// subtypes, at any depth; null keeps the loop polling.
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			IMarker[] markers = project.findMarkers("ch.dalbenex.environment.settingsfile", false, IResource.DEPTH_INFINITE);
			messages[0] = markers.length == 0 ? null : (String) markers[0].getAttribute(IMarker.MESSAGE);
			return messages[0] != null;
		});
		assertEquals("Resource Folder 'missing' does not exist.", messages[0]);
		assertTrue(EnvironmentPlugin.getDefault().getProjectSettingsValidationBuildable().hasSettingsErrors(project));
		// The settings marker must also be found as a problem marker when subtypes are included.
		assertTrue(project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE).length > 0);
		project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertEquals(0, project.findMarkers("ch.dalbenex.environment.settingsfile", false, IResource.DEPTH_INFINITE).length);

		// removing the nature removes the marker, which no builder would clear any more
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		// The full build just before brought the marker back, so it is the nature removal that
		// must clear it here.
		runToEnd("ch.dalbenex.environment.removeDalbenexNature", project);
		assertEquals(0, project.findMarkers("ch.dalbenex.environment.settingsfile", false, IResource.DEPTH_INFINITE).length);
	}

	@Test
	public void setupOfAPluginProjectRequiresTheReferencedDalbenexPluginInItsManifest() throws Exception {
		IProject library = pluginProject("pdeLibrary", "1.2.3");
		// The library carries the Dalbenex container, which the set-up of a referencing project is
		// expected to pick up.
		ProjectUtil.addClassPathEntry(JavaCore.create(library),
				new IClasspathEntry[] { JavaCore.newContainerEntry(new Path(ProjectUtil.DALBENEX_CONTAINER_ID)) });
		IProject project = pluginProject("pdeUser", "1.0.0");
		IProjectDescription description = project.getDescription();
		// The user project only references the library; the set-up must turn that reference into a
		// Require-Bundle entry with the library's version.
		description.setReferencedProjects(new IProject[] { library });
		project.setDescription(description, null);
		boolean[] done = Workbench.runAction("ch.dalbenex.environment.setupProjectForJavaModel", project);
		Workbench.press(Workbench.waitForShell("Add Missing Java Dependencies"), IDialogConstants.YES_LABEL);
		Workbench.waitUntil("the set-up", () -> done[0]);
		try (InputStream in = project.getFile("META-INF/MANIFEST.MF").getContents()) {
			// Whitespace is stripped because manifest values may wrap over lines; the library must
			// follow the existing requirement.
			assertEquals("org.eclipse.core.runtime,pdeLibrary;bundle-version=\"1.2.3\"",
					new Manifest(in).getMainAttributes().getValue("Require-Bundle").replaceAll("\\s", ""));
		}
	}

	/** A Java plug-in project (PDE nature) with the symbolic name and version in its META-INF/MANIFEST.MF. */
	private static IProject pluginProject(String name, String version) throws Exception {
		IProject project = createProject(name);
		// Adds the PDE nature, then makes it a Java project, then writes a minimal manifest with
		// the symbolic name and version.
		ProjectUtil.addNatureToProject(project, ProjectUtil.PDE_NATURE_ID);
		ProjectUtil.makeJavaProject(project);
		project.getFolder("META-INF").create(true, true, null);
		TestProjects.write(project.getFile("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
				+ "Bundle-SymbolicName: " + name + "\nBundle-Version: " + version + "\nRequire-Bundle: org.eclipse.core.runtime\n");
		return project;
	}

	@Test
	public void theContainerPageAddsTheContainerThatResolvesToTheDalbenexLibraries() throws Exception {
		IClasspathContainerPage page = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.jdt.ui.classpathContainerPage")) {
			// Picks the page registered for the Dalbenex container id; if several elements match,
			// the last one is used.
			if (ProjectUtil.DALBENEX_CONTAINER_ID.equals(element.getAttribute("id"))) {
				page = (IClasspathContainerPage) element.createExecutableExtension("class");
			}
		}
		// finish() must succeed before getSelection() supplies the container entry added below.
		assertTrue(page.finish());
		IProject project = createProject("containerProject");
		ProjectUtil.addNatureToProject(project, JavaCore.NATURE_ID);
		IJavaProject javaProject = JavaCore.create(project);
		ProjectUtil.addClassPathEntry(javaProject, new IClasspathEntry[] { page.getSelection() });
		IClasspathEntry[] entries = JavaCore.getClasspathContainer(page.getSelection().getPath(), javaProject)
				.getClasspathEntries();
		// Resolving the container must give exactly one entry, a jar that contains the core java
		// model classes.
		assertEquals(1, entries.length);
		try (ZipFile jar = new ZipFile(new File(entries[0].getPath().toOSString()))) {
			assertTrue(jar.getEntry("ch/dalbenex/core/javamodel/INamedResource.class") != null);
		}
		assertTrue(ProjectUtil.hasDalbenexContainer(project));
	}
}
