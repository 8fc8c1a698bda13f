/*
 * Checks whether a workspace project is set up for writing Java functions for dalbenex templates
 * and, once the user agrees, sets it up: Java nature, a src-gen source folder, the builder order
 * and dependencies on referenced dalbenex projects. isSetupForJavaFunctions runs its checks in
 * sequence and stops at the first that fails: builder order, src-gen on the classpath with
 * INamedResource loadable, a dalbenex container or PDE nature, then dependency coverage.
 * setupForJavaFunctions runs the matching setup steps. Dependencies become Require-Bundle clauses
 * in META-INF/MANIFEST.MF for PDE projects and raw classpath project entries for other Java
 * projects, and the PDE branch wins when both natures are present.
 */
package ch.dalbenex.environment.action;

import ch.dalbenex.core.classloader.IClassProvider;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.resourcescope.classpath.ClassProviderUtil;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.platform.bundle.manifest.ManifestParser;
import ch.dalbenex.platform.bundle.manifest.ParseException;
import ch.dalbenex.platform.bundle.manifest.RequiredBundle;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.character.StringUtil;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.CompoundIterable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Manifest;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

public class SetupProjectForJavaModel extends AbstractProjectAction {

    /**
     * Builder ID of the JDT Java builder; the dalbenex builder has to follow it in the build spec,
     * see hasCorrectBuilderSettings and setUpBuilders.
     */
    public static final String JAVA_BUILDER_NAME = "org.eclipse.jdt.core.javabuilder";

    /**
     * A project that is already set up only gets an information dialog; otherwise the user is
     * asked, and the boolean result of that question is not used here.
     */
    @Override
    protected void runForProject(IProject project) {
        if (isSetupForJavaFunctions(project)) {
            MessageDialog.openInformation(
                    fShell,
                    "Setup Dalbenex Functions",
                    "The project has already been set-up for writing dalbenex functions!");
        } else {
            checkAskForProjectAutoSetup(project);
        }
    }

    /**
     * Returns true without asking when the project passes every check; otherwise the answer
     * decides, so false means the user declined or setupForJavaFunctions returned false.
     */
    public static boolean checkAskForProjectAutoSetup(IProject project) {
        if (isSetupForJavaFunctions(project)) {
            return true;
        } else {
            boolean ok = WidgetUtil.showMessage(
                    MessageDialog.QUESTION,
                    "Add Missing Java Dependencies",
                    "The project "
                            + project.getName()
                            + " is not yet set-up for writing Java functions for dalbenex templates. Do you want to add the neccessary natures and dependencies now?");
            if (!ok) {
                return false;
            } else {
                return setupForJavaFunctions(project);
            }
        }
    }

    /**
     * The order is fixed because the Java project must exist before src-gen can be added to its
     * raw classpath. Only CoreExceptions from making the Java project or the source folder reach
     * the catch below. setUpBuilders and setUpDependencies handle their own failures, so true is
     * returned even when one of them only showed or logged an error.
     */
    public static boolean setupForJavaFunctions(IProject project) {
        if (!project.exists()) {
            return false;
        }
        try {
            IJavaProject javaProject = ProjectUtil.makeJavaProject(project);

            setUpGeneratedClassesSourceFolder(javaProject);

            setUpBuilders(project);

            setUpDependencies(project);
            return true;
        } catch (CoreException e) {
            WidgetUtil.showMessage(
                    MessageDialog.ERROR,
                    "Add Missing Java Dependencies",
                    "Adding the Java dependencies to the project "
                            + project.getName()
                            + " failed! Reason: "
                            + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * A project with both PDE and Java nature gets manifest dependencies only; a project with
     * neither is left unchanged.
     */
    private static void setUpDependencies(IProject project) {
        if (ProjectUtil.hasPdeNature(project)) {
            setPDEDependenciesToDalbenexPDEDependencies(project);
        } else if (ProjectUtil.hasJavaNature(project)) {
            setJavaDependenciesToDalbenexJavaDependencies(project);
        }
    }

    private static void setPDEDependenciesToDalbenexPDEDependencies(IProject project) {
        try {
            Manifest manifest = readManifest(project);
            if (manifest == null) {
                Assert.logWarning(
                        "unabled to set PDE-Dependencies, the manifest for project '"
                                + project.getName()
                                + "' doesn't exist.");
                return;
            }

            // Collects the workspace projects already covered by Require-Bundle: each clause is
            // resolved through the plug-in registry by symbolic name and version range, and
            // clauses with no model or no workspace resource are skipped.
            Set<IProject> requiredProjects = new HashSet<>();
            // A missing Require-Bundle header becomes an empty string, so both the parse and the
            // isEmpty test below get a non-null value.
            String value =
                    StringUtil.nullToEmptyString(manifest.getMainAttributes().getValue(ManifestParser.REQUIRE_BUNDLE));
            ManifestParser.RequireBundleReader requireBundleReader = ManifestParser.createRequireBundleReader();
            requireBundleReader.read(value);
            for (RequiredBundle desc : requireBundleReader.getValue()) {
                IPluginModelBase required =
                        PluginRegistry.findModel(desc.getSymbolicName(), desc.getVersionRange(), new PluginRegistry.PluginFilter());
                if (required == null) {
                    continue;
                }
                IResource resource = required.getUnderlyingResource();
                if (resource == null) {
                    continue;
                }
                IProject requiredProject = resource.getProject();
                if (requiredProject != null) {
                    requiredProjects.add(requiredProject);
                }
            }

            // Each referenced project with a dalbenex container and PDE nature that is not yet
            // required becomes a clause carrying only major.minor.micro; a bundle x.y at
            // 1.2.3.qualifier gives x.y;bundle-version="1.2.3". Projects unknown to the registry
            // are skipped.
            Set<String> dependenciesToAdd = new HashSet<>();
            for (IProject referencedProject : project.getReferencedProjects()) {
                if (ProjectUtil.hasDalbenexContainer(referencedProject)
                        && ProjectUtil.hasPdeNature(referencedProject)
                        && !requiredProjects.contains(referencedProject)) {
                    IPluginModelBase referencedModel = PluginRegistry.findModel(referencedProject);
                    if (referencedModel == null) {
                        continue;
                    }
                    BundleDescription referencedBundleDesc = referencedModel.getBundleDescription();
                    dependenciesToAdd.add(referencedBundleDesc.getSymbolicName()
                            + ";bundle-version=\""
                            + referencedBundleDesc.getVersion().getMajor()
                            + "."
                            + referencedBundleDesc.getVersion().getMinor()
                            + "."
                            + referencedBundleDesc.getVersion().getMicro()
                            + "\"");
                }
            }

            // The manifest is rewritten only when something was added. New clauses follow the
            // existing value, so existing a plus new b gives a, comma, line break, space, b. The
            // order among new clauses follows HashSet iteration and is not fixed.
            if (!dependenciesToAdd.isEmpty()) {
                if (value.isEmpty()) {
                    value = StringUtil.join(dependenciesToAdd, ",\n ");
                } else {
                    value = StringUtil.join(
                            CompoundIterable.create(Collections.singleton(value), dependenciesToAdd), ",\n ");
                }
                manifest.getMainAttributes().putValue(ManifestParser.REQUIRE_BUNDLE.toString(), value);
                writeManifest(project, manifest);
            }
        } catch (CoreException | IOException | ParseException e) {
            Assert.logWarning(e);
        }
    }

    private static void setJavaDependenciesToDalbenexJavaDependencies(IProject project) {
        try {
            IJavaProject javaProject = JavaCore.create(project);
            if (!javaProject.exists()) {
                return;
            }

            // Required projects are the project's Java dependencies as reported by
            // ClassProviderUtil; each referenced dalbenex Java project missing from them gets a
            // project entry appended at the end of the raw classpath.
            Set<IProject> requiredProjects = new HashSet<>();
            for (IJavaProject requiredProject : ClassProviderUtil.getRequiredJavaProjects(javaProject)) {
                requiredProjects.add(requiredProject.getProject());
            }

            List<IClasspathEntry> rawClasspath = new ArrayList<>(Arrays.asList(javaProject.getRawClasspath()));
            boolean hasChanged = false;
            for (IProject referencedProject : project.getReferencedProjects()) {
                if (ProjectUtil.hasDalbenexContainer(referencedProject)
                        && ProjectUtil.hasJavaNature(referencedProject)
                        && !requiredProjects.contains(referencedProject)) {
                    rawClasspath.add(JavaCore.newProjectEntry(referencedProject.getFullPath()));
                    hasChanged = true;
                }
            }
            // The raw classpath is written only when an entry was added; the null monitor means no
            // progress reporting.
            if (hasChanged) {
                javaProject.setRawClasspath(CollectionUtil.asArray(rawClasspath, IClasspathEntry.class), null);
            }
        } catch (CoreException e) {
            Assert.logWarning(e);
        }
    }

    /**
     * A closed or missing project counts as set up, so checkAskForProjectAutoSetup and
     * runForProject never prompt for it. Every later check returns false on failure.
     */
    public static boolean isSetupForJavaFunctions(IProject project) {
        if (!project.isAccessible()) {
            return true;
        }

        if (!hasCorrectBuilderSettings(project)) {
            return false;
        }

        if (!hasJavaSettingsForGenerating(project)) {
            return false;
        }

        boolean hasPdeNature = ProjectUtil.hasPdeNature(project);
        if (!ProjectUtil.hasDalbenexContainer(project) && !hasPdeNature) {
            return false;
        }

        // PDE projects are validated against Require-Bundle and all others against their Java
        // project dependencies, matching the branches of setUpDependencies.
        if (hasPdeNature) {
            if (!validateAllDalbenexDependenciesToPDEProjectsArePDEDependencies(project)) {
                return false;
            }
        } else {
            if (!validateAllDalbenexDependenciesToJavaProjectsAreJavaDependencies(project)) {
                return false;
            }
        }
        return true;
    }

    /* Has a source folder 'src-gen' in the class path which contains INamedResource of this project */
    private static boolean hasJavaSettingsForGenerating(IProject project) {
        try {
            if (!project.hasNature(JavaCore.NATURE_ID)) {
                return false;
            }
            IJavaProject javaProject = JavaCore.create(project);
            if (!javaProject.exists()) {
                return false;
            }
            IFolder genFolder = project.getProject().getFolder("src-gen");
            if (!genFolder.exists()) {
                return false;
            }
            // src-gen must be a raw classpath entry keyed by its full workspace path; an existing
            // folder that is not on the classpath fails the check.
            if (!ProjectUtil.asClassPathEntryMap(javaProject.getRawClasspath(), new IClasspathEntry[] {})
                    .containsKey(genFolder.getFullPath())) {
                return false;
            }
            // Last, the current class provider for the project's scope must load INamedResource; a
            // ClassNotFoundException leads to false.
            IClassProvider classProvider = EnvironmentPlugin
                    .getDefault()
                    .getClassLoaderCache()
                    .createCurrentClassProvider(new ProjectScope(project));
            try {
                classProvider.loadClass("ch.dalbenex.core.javamodel.INamedResource");
                return true;
            } catch (ClassNotFoundException e) {
                // Ignore this here
            }
            return false;
        } catch (CoreException e) {
            Assert.logWarning(e);
            return false;
        }
    }

    /**
     * Meant only for non-PDE projects, which the assertion enforces; no Java nature or no existing
     * Java model gives false at once. It returns false at the first referenced project with a
     * dalbenex container and Java nature that is not a required Java project.
     */
    private static boolean validateAllDalbenexDependenciesToJavaProjectsAreJavaDependencies(IProject project) {
        try {
            if (!project.hasNature(JavaCore.NATURE_ID)) {
                return false;
            }

            Assert.assertFalse("not allowed on PDE-Projects", ProjectUtil.hasPdeNature(project));
            IJavaProject javaProject = JavaCore.create(project);
            if (!javaProject.exists()) {
                return false;
            }
            Set<IProject> requiredProjects = getRequiredJavaDependencies(javaProject);
            for (IProject referencedProject : project.getReferencedProjects()) {
                if (ProjectUtil.hasDalbenexContainer(referencedProject)
                        && ProjectUtil.hasJavaNature(referencedProject)
                        && !requiredProjects.contains(referencedProject)) {
                    return false;
                }
            }
            return true;
        } catch (CoreException e) {
            Assert.logWarning(e);
            return false;
        }
    }

    /**
     * Maps each required IJavaProject from ClassProviderUtil to its workspace project so it can be
     * compared with project references.
     */
    private static Set<IProject> getRequiredJavaDependencies(IJavaProject project) {
        Set<IProject> requiredProjects = new HashSet<>();
        for (IJavaProject requiredProject : ClassProviderUtil.getRequiredJavaProjects(project)) {
            requiredProjects.add(requiredProject.getProject());
        }
        return requiredProjects;
    }

    /**
     * Checks a single target: a target that is not a dalbenex Java project, or a source project
     * without an existing Java model, is accepted; otherwise the target must be among the required
     * Java projects.
     */
    public static boolean validateDalbenexDependencyToJavaProjectIsJavaDependency(
            IProject project,
            IProject targetProject) {
        try {
            if (!ProjectUtil.hasDalbenexContainer(targetProject) || !ProjectUtil.hasJavaNature(targetProject)) {
                return true;
            }
            IJavaProject javaProject = JavaCore.create(project);
            if (!javaProject.exists()) {
                return true;
            }
            Set<IProject> requiredProjects = getRequiredJavaDependencies(javaProject);
            if (requiredProjects.contains(targetProject)) {
                return true;
            }
            return false;
        } catch (ParseException e) {
            Assert.logWarning(e);
            return false;
        }
    }

    /**
     * PDE counterpart of the Java check: every referenced project with a dalbenex container and
     * PDE nature must resolve from Require-Bundle. Read and parse failures are logged and give
     * false, so an unreadable manifest makes the project count as not set up.
     */
    private static boolean validateAllDalbenexDependenciesToPDEProjectsArePDEDependencies(IProject project) {
        try {
            if (!ProjectUtil.hasPdeNature(project)) {
                return false;
            }

            Set<IProject> requiredProjects = getRequiredPDEDependencies(project);
            for (IProject referencedProject : project.getReferencedProjects()) {
                if (ProjectUtil.hasDalbenexContainer(referencedProject)
                        && ProjectUtil.hasPdeNature(referencedProject)
                        && !requiredProjects.contains(referencedProject)) {
                    return false;
                }
            }

            return true;
        } catch (CoreException | ParseException | IOException e) {
            Assert.logWarning(e);
            return false;
        }
    }

    /**
     * The manifest is read before the target is looked at, so an IOException gives false even for
     * a target that is not a dalbenex PDE project. A missing manifest yields an empty set, so any
     * dalbenex PDE target then fails.
     */
    public static boolean validateDalbenexDependencyToPDEProjectIsPDEDependency(
            IProject project,
            IProject targetProject) {
        try {
            Set<IProject> requiredProjects = getRequiredPDEDependencies(project);
            if (!ProjectUtil.hasDalbenexContainer(targetProject) || !ProjectUtil.hasPdeNature(targetProject)) {
                return true;
            }

            if (requiredProjects.contains(targetProject)) {
                return true;
            }
            return false;
        } catch (ParseException | IOException e) {
            Assert.logWarning(e);
            return false;
        }
    }

    /**
     * Resolves Require-Bundle as setPDEDependenciesToDalbenexPDEDependencies does, but parses the
     * whole manifest through ManifestParser.parse. For a missing manifest it returns the immutable
     * empty set, so callers may only read the result.
     */
    private static Set<IProject> getRequiredPDEDependencies(IProject project) throws IOException {
        Set<IProject> requiredProjects = new HashSet<>();
        Manifest readManifest = readManifest(project);
        if (readManifest == null) {
            return Collections.emptySet();
        }
        ManifestParser.RequireBundleReader requireBundleReader = ManifestParser.createRequireBundleReader();
        ManifestParser.parse(readManifest, requireBundleReader);
        for (RequiredBundle desc : requireBundleReader.getValue()) {
            IPluginModelBase required =
                    PluginRegistry.findModel(desc.getSymbolicName(), desc.getVersionRange(), new PluginRegistry.PluginFilter());
            if (required == null) {
                continue;
            }
            IResource resource = required.getUnderlyingResource();
            if (resource == null) {
                continue;
            }
            IProject requiredProject = resource.getProject();
            if (requiredProject != null) {
                requiredProjects.add(requiredProject);
            }
        }
        return requiredProjects;
    }

    /**
     * Returns null when META-INF/MANIFEST.MF does not exist. A workspace CoreException is wrapped
     * in an IOException so callers handle one exception type, and try-with-resources closes the
     * stream after parsing.
     */
    @CheckForNull
    private static Manifest readManifest(IProject project) throws IOException {
        try {
            IFile file = project.getFile("META-INF/MANIFEST.MF");
            if (!file.exists()) {
                return null;
            }
            try (InputStream in = file.getContents()) {
                return new Manifest(in);
            }
        } catch (CoreException e) {
            throw new IOException(e);
        }
    }

    /**
     * Does nothing when the manifest file is missing, so it never creates one. The manifest is
     * first serialized into memory and then replaces the file contents; KEEP_HISTORY keeps the
     * previous contents in local history.
     */
    private static void writeManifest(IProject project, Manifest manifest) throws IOException {
        try {
            IFile file = project.getFile("META-INF/MANIFEST.MF");
            if (!file.exists()) {
                return;
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            manifest.write(output);
            output.close();

            try (InputStream input = new ByteArrayInputStream(output.toByteArray())) {
                file.setContents(input, IResource.KEEP_HISTORY, null);
            }
        } catch (CoreException e) {
            throw new IOException(e);
        }
    }

    /**
     * True only when both builders exist and the first Java builder comes before the first
     * dalbenex builder: [java, dalbenex] gives indices 0 and 1 and passes, [dalbenex, java] fails.
     * A CoreException while reading the description is logged and counts as correct.
     */
    private static boolean hasCorrectBuilderSettings(IProject project) {
        try {
            IProjectDescription description = project.getDescription();
            ICommand[] buildSpec = description.getBuildSpec();
            List<String> names = new ArrayList<>(buildSpec.length);
            for (ICommand command : buildSpec) {
                names.add(command.getBuilderName());
            }
            int javaBuilder = names.indexOf(JAVA_BUILDER_NAME);
            int dalbenexBuilder = names.indexOf("ch.dalbenex.environment.builder");
            if (dalbenexBuilder == -1 || javaBuilder == -1) {
                return false;
            }
            if (javaBuilder < dalbenexBuilder) {
                return true;
            }
            return false;
        } catch (CoreException e) {
            Assert.logError(e);
            return true;
        }
    }

    /**
     * Makes the dalbenex builder directly follow the Java builder. Nothing changes when the Java
     * builder is missing or already comes first; otherwise an existing dalbenex command is moved
     * with its settings, or a new one is created.
     */
    private static void setUpBuilders(IProject project) {
        try {
            IProjectDescription description = project.getDescription();
            ICommand[] buildSpec = description.getBuildSpec();
            List<String> names = new ArrayList<>(buildSpec.length);
            for (ICommand command : buildSpec) {
                names.add(command.getBuilderName());
            }
            List<ICommand> buildSpecList = new ArrayList<>(Arrays.asList(buildSpec));
            int javaBuilderIndex = names.indexOf(JAVA_BUILDER_NAME);
            int dalbenexBuilderIndex = names.indexOf("ch.dalbenex.environment.builder");
            // With no dalbenex builder its index is -1, so any present Java builder passes this
            // test and a new command is inserted right after it.
            if (javaBuilderIndex >= dalbenexBuilderIndex && javaBuilderIndex != -1) {
                if (dalbenexBuilderIndex != -1) {
                    buildSpecList.remove(buildSpec[dalbenexBuilderIndex]);
                }
                // Removing a dalbenex command that stood before the Java builder shifts the Java
                // builder one place left. Example: [dalbenex, java, other] gives Java index 1 and
                // dalbenex index 0; after removal [java, other], Java index 0, and inserting at 1
                // yields [java, dalbenex, other].
                if (dalbenexBuilderIndex != -1 && javaBuilderIndex > dalbenexBuilderIndex) {
                    --javaBuilderIndex;
                }
                final ICommand dalbenexBuildCommand;
                if (dalbenexBuilderIndex == -1) {
                    dalbenexBuildCommand = description.newCommand();
                    dalbenexBuildCommand.setBuilderName("ch.dalbenex.environment.builder");
                } else {
                    dalbenexBuildCommand = buildSpec[dalbenexBuilderIndex];
                }
                buildSpecList.add(javaBuilderIndex + 1, dalbenexBuildCommand);
                description.setBuildSpec(buildSpecList.toArray(new ICommand[buildSpecList.size()]));
                project.setDescription(description, null);
            }
        } catch (CoreException e) {
            // Failures are shown to the user and not rethrown, so setupForJavaFunctions goes on to
            // the dependency step.
            WidgetUtil.showMessage(
                    MessageDialog.ERROR,
                    "Set up of Project Builders failed",
                    "The setup of the project builders for project "
                            + project.getName()
                            + " failed! Reason: "
                            + e.getLocalizedMessage());
        }
    }

    /**
     * Creates src-gen if needed inside one workspace operation, holding a combined create and
     * refresh rule for the folder, and then adds it as a source entry.
     */
    private static void setUpGeneratedClassesSourceFolder(IJavaProject project) throws CoreException {
        final IFolder genFolder = project.getProject().getFolder("src-gen");
        final AtomicReference<CoreException> coreException = new AtomicReference<>();
        IResourceRuleFactory ruleFactory = genFolder.getWorkspace().getRuleFactory();
        ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

            @Override
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    // Refreshing only the folder itself lets the workspace see a folder that
                    // already exists on disk, so create is not called for it.
                    genFolder.refreshLocal(IResource.DEPTH_ZERO, monitor);
                    if (!genFolder.exists()) {
                        genFolder.create(true, true, monitor);
                    }
                } catch (CoreException e) {
                    // The exception is stored instead of escaping the runnable and is rethrown
                    // once run returns, so the classpath entry is added only after the folder step
                    // succeeded.
                    coreException.set(e);
                }
            }
        },
                new MultiRule(new ISchedulingRule[] {
                        ruleFactory.createRule(genFolder), ruleFactory.refreshRule(genFolder)
                }),
                IResource.NONE,
                null);
        if (coreException.get() != null) {
            throw coreException.get();
        }

        ProjectUtil.addClassPathEntry(project, new IClasspathEntry[] {
            JavaCore.newSourceEntry(genFolder.getFullPath())
        });
    }

}
