package ch.dalbenex.environment.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;

/** Makes Dalbenex projects with resource files in the test workspace and waits for the model to hold them. */
public final class TestProjects {

	public static final String RESOURCE_FOLDER = "asrc";

	private TestProjects() {
	}

	/** A project with the Dalbenex nature whose .asproject names the resource folder "asrc". */
	public static IProject createDalbenexProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Fails if a project of that name already exists, so each test needs its own project name.
		project.create(null);
		project.open(null);
		project.getFolder(RESOURCE_FOLDER).create(true, true, null);
		// The .asproject names "asrc" as the only resource folder, and it is written before the
		// nature is set.
		write(project.getFile(".asproject"), "<asproject>\n\t<version format=\"5.6.0\"/>\n\t<resourceFolders><folder path=\""
				+ RESOURCE_FOLDER + "\"/></resourceFolders>\n</asproject>\n");
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { "ch.dalbenex.environment.nature" });
		project.setDescription(description, null);
		return project;
	}

	/** The package of the resource folder "asrc" with the dotted sub-path (empty: the default package). */
	public static Package pkg(IProject project, String dottedSubPath) {
		// Dots become path segments: "a.b" gives "a/b" under "asrc". An empty sub-path gives the
		// default package.
		return Package.create(new ProjectScope(project), RESOURCE_FOLDER, dottedSubPath.replace('.', '/'));
	}

	/** Writes a root resource file holding a resource with a name and a type, and returns it. */
	public static PackagedResource writeNamedResource(IProject project, String dottedSubPath, String name, Resource type)
			throws CoreException {
		Resource resource = new Resource();
		// The file is named after the resource id. The same id is the root attribute and the
		// resource id inside the file.
		String guid = resource.getId().toString();
		IContainer folder = project.getFolder(RESOURCE_FOLDER);
		// Checked for empty because "".split gives one empty segment. "a.b" creates the folders a
		// and a/b where missing.
		for (String segment : dottedSubPath.isEmpty() ? new String[0] : dottedSubPath.split("\\.")) {
			folder = folder.getFolder(new org.eclipse.core.runtime.Path(segment));
			if (!folder.exists()) {
				((IFolder) folder).create(true, true, null);
			}
		}
		// Each statement gets a fresh id. The name is inserted as it is, so it must hold no XML
		// markup characters.
		write(folder.getFile(new org.eclipse.core.runtime.Path(guid + ".asr")), "<dalbenex-resource format=\"5.6.0\" root=\"" + guid
				+ "\">\n\t<resource id=\"" + guid + "\">\n\t\t<statement id=\"" + new Resource().getId() + "\" predicate=\""
				+ CorePackage.NamedResource_name.getId() + "\">" + name + "</statement>\n\t\t<statement id=\""
				+ new Resource().getId() + "\" predicate=\"" + CorePackage.Resource_typeOf.getId() + "\" object=\""
				+ type.getId() + "\"/>\n\t</resource>\n</dalbenex-resource>\n");
		return new PackagedResource(pkg(project, dottedSubPath), resource);
	}

	public static void write(IFile file, String content) throws CoreException {
		ByteArrayInputStream in = new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			// An existing file is overwritten, because create fails on a file that exists.
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	/** The global read executor; the model is made on first use, in the display thread, as the workbench does. */
	public static IReadJobExecutor executor() {
		IReadJobExecutor[] executor = new IReadJobExecutor[1];
		// Fetched in the display thread, so that the model is created there on first use.
		sync(() -> executor[0] = EnvironmentPlugin.getGlobalReadJobExecutor());
		return executor[0];
	}

	/** Waits (at most 30 s) until the model holds the resource. */
	public static void waitForResource(PackagedResource resource) throws InterruptedException {
		// Polls every 100 ms. Each check fetches the executor through the display thread.
		long end = System.currentTimeMillis() + 30000;
		while (!Select.exists(executor(), resource)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not loaded: " + resource);
			}
			Thread.sleep(100);
		}
	}

	/** Runs the runnable on the display thread and waits for it. */
	public static void sync(Runnable runnable) {
		// Blocks until the runnable is done. Called on the display thread itself, it runs at once.
		Display.getDefault().syncExec(runnable);
	}
}
