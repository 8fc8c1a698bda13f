/*
 * Static helpers that connect the model store (packages, nodes, statements, read jobs) to the
 * Eclipse workspace and workbench. They find built-in packages, create and register resource,
 * template and target folders, open or reveal model editors, adapt selections and editor inputs to
 * model objects, list writable packages, pump the SWT display queue, and format versions and
 * status details. All access to the plugin, the workbench and the display goes through an
 * IEnvironmentUtilContext held per thread in sContext. Its default delegates to EnvironmentPlugin,
 * WidgetUtil and CoreRuntimeUtil, and setContext swaps it in all three utilities at once. Opening
 * an editor first tries a file-backed editor through the IDE, then falls back to the model editor,
 * which showResourceEditor drives on the display thread with syncExec.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.Statement;
import ch.dalbenex.core.SubjectPredicate;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobCheckForNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.resourcepool.exceptions.UnknownScopeException;
import ch.dalbenex.core.resourcestore.IRootResourceContent;
import ch.dalbenex.core.resourcestore.RootResourceContent;
import ch.dalbenex.core.scope.IResourceScope;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.core.select.SelectRootResourceContent;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.contentprovider.ResourceFoldersContentProvider;
import ch.dalbenex.environment.editor.AbstractResourceEditorInput;
import ch.dalbenex.environment.editor.FocusPath;
import ch.dalbenex.environment.editor.FocusPathUtil;
import ch.dalbenex.environment.editor.IEditorSelection;
import ch.dalbenex.environment.editor.IResourceEditor;
import ch.dalbenex.environment.editor.RootResourceEditorInput;
import ch.dalbenex.environment.editor.selection.PredicateSelection;
import ch.dalbenex.environment.resourcescope.file.AsFolder;
import ch.dalbenex.environment.resourcescope.nature.DalbenexNature;
import ch.dalbenex.environment.resourcescope.project.ProjectPreferences;
import ch.dalbenex.environment.resourcescope.project.ProjectUtil;
import ch.dalbenex.environment.resourcescope.resource.ResourceUtil;
import ch.dalbenex.environment.resourcescope.scope.BundleScope;
import ch.dalbenex.environment.resourcescope.scope.ProjectScope;
import ch.dalbenex.environment.resourcescope.util.CoreRuntimeUtil;
import ch.dalbenex.environment.session.IGuiReadSession;
import ch.dalbenex.environment.session.IGuiSessionProvider;
import ch.dalbenex.environment.wizard.resource.INewResourceContext;
import ch.dalbenex.environment.wizard.resource.INewResourceFactory;
import ch.dalbenex.generator.target.TargetFolderSettings;
import ch.dalbenex.platform.ProjectPreferencesException;
import ch.dalbenex.platform.preference.AsPreferences;
import ch.dalbenex.platform.preference.IAsPreferences;
import ch.dalbenex.platform.preference.ResourcePaths;
import ch.dalbenex.ui.widget.menu.EclipseMenuFactory;
import ch.dalbenex.ui.widget.menu.EditorContextMenuProvider;
import ch.dalbenex.ui.widget.menu.FilteringMenuManager;
import ch.dalbenex.ui.widget.menu.IMenuProvider;
import ch.dalbenex.ui.widget.menu.IMenuProviderFactory;
import ch.dalbenex.ui.widget.util.IActionProvider;
import ch.dalbenex.ui.widget.util.WidgetUtil;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.GCThreadLocal;
import ch.dalbenex.util.ObjectUtil;
import ch.dalbenex.util.ResultRunnable;
import ch.dalbenex.util.ServiceRepository;
import ch.dalbenex.util.character.StringUtil;
import ch.dalbenex.util.collection.CollectionUtil;
import ch.dalbenex.util.collection.IOrderedSet;
import ch.dalbenex.util.file.FolderAdapter;
import ch.dalbenex.util.file.IAsFolder;
import ch.dalbenex.util.filter.Filter;
import ch.dalbenex.util.filter.IFilter;
import ch.dalbenex.util.io.URLUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.osgi.framework.Version;

@SuppressWarnings("restriction")
public final class EnvironmentUtil {
  /**
   * An editor counts as a match only when both its input and its editor id are equal; every
   * findEditors lookup below uses this so that another editor type on the same input is ignored.
   */
  public static final int EDITOR_MATCHING = IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID;

  @Deprecated
  public static final boolean IS_WORKBENCH_RUNNING = WidgetUtil.IS_WORKBENCH_RUNNING;

  /**
   * Read job that searches only bundle scopes for a package with exactly the given name and
   * returns null when there is none. equals and calculateHashCode use only the class and the name,
   * so two jobs for the same name compare equal.
   */
  public static class SelectPackageForBuiltInModel extends ReadJobCheckForNull<ch.dalbenex.core.Package> {
    private final String fPackageName;

    public SelectPackageForBuiltInModel(String packageName) {
      super();
      fPackageName = packageName;
    }

    @Override
    @CheckForNull
    protected ch.dalbenex.core.Package doExecuteOn(ISelectable selectable) {
      // The pool's scope order decides which package wins when several bundle scopes hold the same
      // name; the first match returns at once.
      for (IResourceScope scope : EnvironmentPlugin.getResourcePool().getAllScopes()) {
        if (scope instanceof BundleScope) {
          for (ch.dalbenex.core.Package pkg : selectable.getPackages(scope)) {
            if (pkg.getName().equals(fPackageName)) {
              return pkg;
            }
          }
        }
      }
      return null;
    }

    protected int calculateHashCode() {
      final int prime = 31;
      // Mixes the class hash into the name hash, e.g. 31 * classHash + nameHash; fPackageName must
      // be non-null here and in equals.
      int result = getClass().hashCode();
      result = prime * result + fPackageName.hashCode();
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || getClass() != obj.getClass())
        return false;
      SelectPackageForBuiltInModel other = (SelectPackageForBuiltInModel) obj;
      if (!fPackageName.equals(other.fPackageName))
        return false;
      return true;
    }
  }

  /**
   * Validator for the folder dialog built below. An empty selection, or a first element that is
   * not a container, gives an INFO prompt. A container the context reports as a resource folder
   * gives OK. Any other container gives ERROR.
   */
  private static final class AllowResourceFoldersOnly implements ISelectionStatusValidator {
    @Override
    public IStatus validate(Object[] selection) {
      // firstOrNull on an empty array yields null, which castOrNull passes through, so nothing
      // selected lands in the INFO branch.
      IContainer container = ObjectUtil.castOrNull(CollectionUtil.firstOrNull(selection), IContainer.class);
      if (container == null) {
        return new Status(IStatus.INFO, "ch.dalbenex.environment", "Select a Resource Folder.");
      }
      if (getContext().isResourceFolder(container)) {
        return Status.OK_STATUS;
      }
      return new Status(IStatus.ERROR, "ch.dalbenex.environment", "Selecting projects is not allowed.");
    }
  }

  /**
   * Single seam for everything environment-specific in this class. It extends both other utility
   * contexts so one object can be handed to setContext and serve CoreRuntimeUtil, WidgetUtil and
   * this class together.
   */
  public interface IEnvironmentUtilContext extends CoreRuntimeUtil.ICoreRuntimeUtilContext,
      WidgetUtil.IWidgetUtilContext {

    public abstract ResourcePaths getResourcePaths(IProject project);

    public abstract boolean isResourceFolder(IContainer container);

    public abstract IOrderedSet<IPath> getTemplatePaths(IProject project);

    public abstract IGuiSessionProvider getGuiSessionProvider();

    public abstract IReadJobExecutor getGlobalReadJobExecutor();

    public abstract ServiceRepository getServiceRepository();

    public abstract IEditorPart openEditorForFile(IWorkbenchPage page, IFile file) throws PartInitException;

    public abstract IEditorPart openEditorForFile(IWorkbenchPage page, IFile file, boolean activate) throws PartInitException;

    public abstract IEditorPart openEditorForFile(
      IWorkbenchPage page,
      IFile file,
      String editorId,
      boolean activate) throws PartInitException;
  }

  private EnvironmentUtil() {
    super();
  }

  @Deprecated
  public static Shell getShell(IWorkbench workbench) {
    return WidgetUtil.getShell(workbench);
  }

  @Deprecated
  public static Shell getShell() {
    return WidgetUtil.getShell();
  }

  /**
   * Looks up the model package belonging to a Java class. The Java package name, passed through
   * notEndWith with the ".javamodel" suffix, is first sought in bundle scopes only through the
   * global read executor. The fallback searches every scope by name and asserts that at least one
   * package exists, returning the first.
   */
  public static Package findBuiltinPackage(Class<?> clazz) {
    String name = StringUtil.notEndWith(clazz.getPackage().getName(), ".javamodel");

    Package pkg = getContext().getGlobalReadJobExecutor().execute(new SelectPackageForBuiltInModel(name));
    if (pkg != null) {
      return pkg;
    }

    // Reached only when no bundle scope has the package, so packages from project scopes are
    // accepted here.
    List<Package> packages = Select.packagesByName(getContext().getGlobalReadJobExecutor(), name);
    Assert.assertFalse("Could not find built-in package " + name, packages.isEmpty());
    return packages.get(0);
  }

  /**
   * A folder is allowed only when it is not a project and neither contains nor lies inside a
   * registered resource path. Example: with "model" registered, "model/sub" and a parent "" both
   * intersect and are rejected, while "src" is allowed.
   */
  public static boolean isAllowedResourceFolder(IContainer folder) {
    if (folder instanceof IProject) {
      return false;
    }
    IProject project = folder.getProject();
    IPath location = folder.getProjectRelativePath();
    Iterable<IPath> paths = getContext().getResourcePaths(project).getPaths();
    if (isIntersectingPath(paths, location)) {
      return false;
    }
    return true;
  }

  /**
   * Checks prefixes in both directions, so an ancestor and a descendant of a registered path count
   * alike; an equal path matches both tests.
   */
  private static boolean isIntersectingPath(Iterable<IPath> paths, IPath location) {
    for (IPath path : paths) {
      if (path.isPrefixOf(location) || location.isPrefixOf(path)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Callback that records the new folder in the project preferences; createDalbenexFolder calls it
   * last, inside the workspace operation, after the folder exists.
   */
  private interface IRegisterFolderRunnable {

    void run(IProject project, IPath location);

  }

  /**
   * Creates a resource folder and registers its project-relative path as a resource path. It first
   * asserts the folder does not nest with an existing one, so isAllowedResourceFolder must hold
   * before calling. A preferences error inside the workspace operation is turned into the
   * throwable returned by Assert.fail.
   */
  public static Package createResourceFolder(
    final IContainer folder,
    @CheckForNull IProgressMonitor monitor) throws CoreException {
    Assert.assertTrue("Tried to add a nested resource folder: " + folder, isAllowedResourceFolder(folder));
    return createDalbenexFolder(folder, new IRegisterFolderRunnable() {

      @Override
      public void run(IProject project, IPath location) {
        try {
          IAsPreferences preferences = ProjectPreferences.read(new ProjectScope(project));
          AsPreferences
            .addResourcePath(preferences, location)
            .save();
          // Saving the preferences alone is followed by fixProjectSettings so the project settings
          // match the newly added path.
          EnvironmentPlugin.getDefault().fixProjectSettings(project);
        } catch (ProjectPreferencesException e) {
          throw Assert.fail(e);
        }
      }
    }, monitor);

  }

  /**
   * Same flow as createResourceFolder but registers a template path; no nesting check is made for
   * template folders.
   */
  public static Package createTemplateFolder(final IContainer folder, @CheckForNull IProgressMonitor monitor)
    throws CoreException {
    return createDalbenexFolder(folder, new IRegisterFolderRunnable() {

      @Override
      public void run(IProject project, IPath location) {
        try {
          AsPreferences
            .addTemplatePath(ProjectPreferences.read(project), location).save();
          EnvironmentPlugin.getDefault().fixProjectSettings(project);
        } catch (ProjectPreferencesException e) {
          throw Assert.fail(e);
        }
      }
    }, monitor);
  }

  /**
   * Registers the folder as an output target: the current target settings list is read, a new
   * entry with the portable path is appended, and the list is set back before saving.
   */
  public static Package createAllTargetFolder(final IContainer folder, @CheckForNull IProgressMonitor monitor)
    throws CoreException {
    return createDalbenexFolder(folder, new IRegisterFolderRunnable() {

      @Override
      public void run(IProject project, IPath location) {
        try {
          IAsPreferences preferences = ProjectPreferences.read(project);
          List<TargetFolderSettings> targetFolderSettings = preferences.getTargetFolderSettings();
          targetFolderSettings.add(new TargetFolderSettings(location.toPortableString()));
          preferences.setTargetFolderSettings(targetFolderSettings);
          preferences.save();
          EnvironmentPlugin.getDefault().fixProjectSettings(project);
        } catch (ProjectPreferencesException e) {
          throw Assert.fail(e);
        }
      }
    }, monitor);
  }

  /**
   * Runs nature, folder and registration as one workspace operation, so the steps are batched
   * together. The returned package is the default package for the project scope at the folder's
   * project-relative path, e.g. folder /proj/model gives location "model".
   */
  private static Package createDalbenexFolder(
    final IContainer folder,
    final IRegisterFolderRunnable registerFolderRunnable,
    @CheckForNull IProgressMonitor monitor) throws CoreException {
    final IProject project = folder.getProject();
    final IPath location = folder.getProjectRelativePath();
    ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {

      @Override
      public void run(IProgressMonitor monitor) throws CoreException {
        // Three units of work are planned: adding the nature, creating the folder, and registering
        // it.
        monitor.beginTask("", 3); //$NON-NLS-1$
        // add nature
        if (!DalbenexNature.projectHasDalbenexNature(project)) {
          ProjectUtil.addNatureToProject(project, "ch.dalbenex.environment.nature");
        }
        monitor.worked(1);
        // create folder
        ResourceUtil.mkdirs(folder);
        monitor.worked(1);
        // add dalbenex folder to project settings
        registerFolderRunnable.run(project, location);
      }
    }, monitor);

    // Built after the workspace operation has returned, so the folder and its registration already
    // exist when the package is created.
    return Package.createDefault(new ProjectScope(project), location.toString());
  }

  /**
   * Uses the context's display instead of a fixed one, so a context set through setContext also
   * controls which display runs the runnable.
   */
  public static void displayExecSync(Runnable runnable) {
    WidgetUtil.displayExecSync(getDefaultDisplay(), runnable);
  }

  @Deprecated
  public static void displayExecSync(Display display, Runnable runnable) {
    WidgetUtil.displayExecSync(display, runnable);
  }

  public static void displayExecAsync(Runnable runnable) {
    displayExecAsync(getDefaultDisplay(), runnable);
  }

  @Deprecated
  public static void displayExecAsync(Display display, Runnable runnable) {
    WidgetUtil.displayExecAsync(display, runnable);
  }

  /**
   * Blocks until the runnable has run on the default display and hands back its result.
   */
  @CheckReturnValue
  public static <T> T displayExecSync(ResultRunnable<T> runnable) {
    return WidgetUtil.displayExecSync(getDefaultDisplay(), runnable);
  }

  /**
   * Resolves the page, returns null if the resource no longer exists in the package or the
   * package's scope is unknown, then builds an input anchored at the resource's root with the
   * given focus path. With open it opens or reuses an editor; without it, only an already open
   * editor is brought forward.
   */
  @CheckForNull
  private static IResourceEditor showResourceEditorInternal(
    @CheckForNull IWorkbenchPage pageOrNull,
    final Package package_,
    final INode resource,
    final FocusPath focusPath,
    final boolean open) {

    final IWorkbenchPage page = getWorkbenchPageNonNull(pageOrNull);
    Assert.assertNotNull(resource);
    try {
      // getReadSession throws UnknownScopeException for scopes the session provider does not know;
      // that case ends in the catch and yields null.
      IReadJobExecutor readExecutor = getContext().getGuiSessionProvider().getReadSession(package_.getScope());
      if (!Select.exists(readExecutor, package_, resource)) {
        return null;
      }
      AbstractResourceEditorInput editorInput =
          createResourceEditorInput(readExecutor, new PackagedResource(package_, resource), focusPath);
      if (open) {
        return openResourceEditorInternal(page, editorInput);
      } else {
        return showResourceEditorInternal(page, editorInput);
      }
    } catch (UnknownScopeException e) {
      return null;
    }
  }

  /**
   * Looks for an open model editor on the same root input. The first match is restored with
   * getPart(true), brought to the top and given the new input so it moves to the new focus path.
   * Null means no editor is open or the part is not an IResourceEditor.
   */
  @CheckForNull
  private static IResourceEditor showResourceEditorInternal(
    IWorkbenchPage page,
    final AbstractResourceEditorInput editorInput) {
    final IEditorReference editorRef =
        CollectionUtil.firstOrNull(page.findEditors(
          editorInput,
          "ch.dalbenex.ui.editor.dslEditor",
          EDITOR_MATCHING));
    if (editorRef == null) {
      return null;
    }
    IResourceEditor editor =
        ObjectUtil.castOrNull(editorRef.getPart(true), IResourceEditor.class);
    if (editor == null) {
      return null;
    }
    page.bringToTop(editor);
    editor.showEditorInput(editorInput);
    return editor;
  }

  /**
   * Opens the model editor activated, with input and id matching, so an open editor on the same
   * root is reused instead of duplicated. A part init failure is thrown as an assertion failure.
   */
  @CheckForNull
  private static IResourceEditor openResourceEditorInternal(final IWorkbenchPage page, IEditorInput editorInput) {
    try {
      IEditorPart editorPart = page.openEditor(editorInput, "ch.dalbenex.ui.editor.dslEditor", true, IWorkbenchPage.MATCH_INPUT
          | IWorkbenchPage.MATCH_ID);
      return ObjectUtil.castOrNull(editorPart, IResourceEditor.class);
    } catch (PartInitException e) {
      throw Assert.fail(e);
    }
  }

  /**
   * The focus path is the chain of statements leading to the resource, read through the global
   * executor and turned into a FocusPath.
   */
  public static FocusPath getFocusPathToResource(INode resource) {
    return getFocusPathToResource(getContext().getGlobalReadJobExecutor(), resource);
  }

  private static FocusPath getFocusPathToResource(IReadJobExecutor readExecutor, INode resource) {
    List<Statement> path = CollectionUtil.asList(Select.statementPath(readExecutor, resource));
    return FocusPathUtil.create(path);
  }

  /**
   * Prefers a file-based editor: if the packaged resource adapts to an existing workspace file,
   * the IDE editor for it opens. On failure an error dialog is shown and null returned. Without an
   * existing file it falls back to the model editor focused on the resource.
   */
  @CheckForNull
  public static IEditorPart openDalbenexEditor(
    @CheckForNull IWorkbenchPage pageOrNull,
    Package package_,
    @SuppressWarnings("null") INode resource) {
    Assert.assertNotNull(resource);
    Assert.assertNotNull(package_);

    IWorkbenchPage page = getWorkbenchPageNonNull(pageOrNull);

    IFile file =
        getFileForPackagedResourceOrNull(new PackagedResource(package_, resource));
    if (file != null && file.exists()) {
      try {
        return getContext().openEditorForFile(page, file);
      } catch (PartInitException e) {
        // The dialog title includes the resource's simple name, read through the global executor.
        MessageDialog.openError(
          page.getWorkbenchWindow().getShell(),
          "Failed to open editor for "
              + Select.simpleName(getContext().getGlobalReadJobExecutor(), resource),
          e.getLocalizedMessage());
        return null;
      }
    }
    return openResourceEditor(page, package_, resource);
  }

  /**
   * Same as the overload above, but activate is passed to the file editor; the model editor
   * fallback opens activated regardless.
   */
  @CheckForNull
  public static IEditorPart openDalbenexEditor(
    @CheckForNull IWorkbenchPage pageOrNull,
    Package package_,
    @SuppressWarnings("null") INode resource,
    boolean activate) {
    Assert.assertNotNull(resource);
    Assert.assertNotNull(package_);

    IWorkbenchPage page = getWorkbenchPageNonNull(pageOrNull);

    IFile file =
        getFileForPackagedResourceOrNull(new PackagedResource(package_, resource));
    if (file != null && file.exists()) {
      try {
        return getContext().openEditorForFile(page, file, activate);
      } catch (PartInitException e) {
        MessageDialog.openError(
          page.getWorkbenchWindow().getShell(),
          "Failed to open editor for "
              + Select.simpleName(getContext().getGlobalReadJobExecutor(), resource),
          e.getLocalizedMessage());
        return null;
      }
    }
    return openResourceEditor(page, package_, resource);
  }

  /**
   * Same flow with an explicit editor id for the file editor; the id and activate apply only to
   * the file case, not to the model editor fallback.
   */
  public static IEditorPart openDalbenexEditor(
    @CheckForNull IWorkbenchPage pageOrNull,
    Package package_,
    @SuppressWarnings("null") INode resource,
    String editorId,
    boolean activate) {
    Assert.assertNotNull(resource);
    Assert.assertNotNull(package_);

    IWorkbenchPage page = getWorkbenchPageNonNull(pageOrNull);

    IFile file =
        getFileForPackagedResourceOrNull(new PackagedResource(package_, resource));
    if (file != null && file.exists()) {
      try {
        return getContext().openEditorForFile(page, file, editorId, activate);
      } catch (PartInitException e) {
        MessageDialog.openError(
          page.getWorkbenchWindow().getShell(),
          "Failed to open editor for "
              + Select.simpleName(getContext().getGlobalReadJobExecutor(), resource),
          e.getLocalizedMessage());
        return null;
      }
    }
    return openResourceEditor(page, package_, resource);
  }

  /**
   * Opens a model editor for the resource's root in the background if none is open yet, then puts
   * the previously active editor back on top. A resource missing from the package or an already
   * open editor leaves the page unchanged. Needs an active workbench window with an active page.
   */
  public static void ensureResourceEditorOpen(Package package_, INode resource) {
    IReadJobExecutor readExecutor = getContext().getGuiSessionProvider().getReadSession(package_.getScope());
    if (!Select.exists(readExecutor, package_, resource)) {
      return;
    }
    PackagedResource rootResource = Select.rootResource(readExecutor, package_, resource);

    IWorkbenchPage page = getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IEditorInput editorInput = new RootResourceEditorInput(package_, rootResource.getResource());
    IEditorReference editorRef =
        CollectionUtil.firstOrNull(page.findEditors(
          editorInput,
          "ch.dalbenex.ui.editor.dslEditor",
          EDITOR_MATCHING));
    if (editorRef != null) {
      return;
    }
    try {
      // Captured before openEditor so the user's current editor can be brought back on top after
      // the new one opens.
      IEditorPart activeEditor = page.getActiveEditor();
      page.openEditor(
        editorInput,
        "ch.dalbenex.ui.editor.dslEditor",
        false,
        IWorkbenchPage.MATCH_INPUT
            | IWorkbenchPage.MATCH_ID);
      page.bringToTop(activeEditor);
    } catch (PartInitException e) {
      // A failed open is only logged; the method has no result to report it through.
      Assert.logError(e);
    }
  }

  /**
   * Opens the model editor on the given page or the active one. It calls the internal method
   * directly without syncExec, so the caller must already be on the UI thread as workbench page
   * calls require.
   */
  @CheckForNull
  public static IEditorPart openResourceEditor(
    @CheckForNull IWorkbenchPage pageOrNull,
    Package package_,
    INode resource) {
    FocusPath focusPath = getFocusPathToResource(getContext().getGlobalReadJobExecutor(), resource);
    return showResourceEditorInternal(pageOrNull, package_, resource, focusPath, true);
  }

  /**
   * Null selects the active page of the active workbench window.
   */
  public static IWorkbenchPage getWorkbenchPageNonNull(@CheckForNull IWorkbenchPage pageOrNull) {
    return pageOrNull != null ? pageOrNull : getActiveWorkbenchPage();
  }

  /**
   * Opens the model editor on the active page, going through showResourceEditor so the work runs
   * on the display thread.
   */
  @CheckForNull
  public static IResourceEditor openResourceEditor(Package package_, INode resource) {
    return showResourceEditor(
      null,
      package_,
      resource,
      getFocusPathToResource(getContext().getGlobalReadJobExecutor(), resource),
      true);
  }

  /**
   * Only brings forward an editor that is already open; null when none shows the resource's root.
   */
  @CheckForNull
  public static IResourceEditor showResourceEditor(IWorkbenchPage page, Package package_, INode resource) {
    return showResourceEditor(
      page,
      package_,
      resource,
      getFocusPathToResource(getContext().getGlobalReadJobExecutor(), resource),
      false);
  }

  @CheckForNull
  public static IResourceEditor showResourceEditor(Package package_, INode resource) {
    return showResourceEditor(
      null,
      package_,
      resource,
      getFocusPathToResource(getContext().getGlobalReadJobExecutor(), resource),
      false);
  }

  /**
   * Asserts non-null arguments, then runs the internal lookup on the default display through
   * syncExec, so it can be called from any thread and returns only after the UI work is done. Null
   * means the resource is missing, no editor matched, or the scope is unknown.
   */
  @CheckForNull
  public static IResourceEditor showResourceEditor(
    @CheckForNull final IWorkbenchPage page,
    final Package package_,
    final INode resource,
    final FocusPath focusPath,
    final boolean open) {
    Assert.assertNotNull(resource);
    Assert.assertNotNull(package_);
    try {
      ResultRunnable<IResourceEditor> runnable = new ResultRunnable<IResourceEditor>() {
        @Override
        @CheckForNull
        public IResourceEditor resultRun() {
          return showResourceEditorInternal(page, package_, resource, focusPath, open);
        }
      };
      getDefaultDisplay().syncExec(runnable);
      return runnable.getResult();
    } catch (UnknownScopeException e) {
      return null;
    }
  }

  /**
   * Computes the focus path from the given resource itself, so the editor opens on its root and
   * focuses this resource.
   */
  public static AbstractResourceEditorInput createResourceEditorInput(
    IReadJobExecutor readJobExecutor,
    PackagedResource packagedFocusPathRoot) {
    return createResourceEditorInput(
      readJobExecutor,
      packagedFocusPathRoot,
      getFocusPathToResource(readJobExecutor, packagedFocusPathRoot.getResource()));
  }

  public static AbstractResourceEditorInput createResourceEditorInput(
    IReadJobExecutor readJobExecutor,
    PackagedResource packagedFocusPathRoot,
    FocusPath focusPath) {
    // The input always names the root resource; the focus path carries the position of the nested
    // resource inside it.
    return new RootResourceEditorInput(Select.rootResource(readJobExecutor, packagedFocusPathRoot), focusPath);
  }

  /**
   * Opens the model editor on the active page positioned at a statement. The subject of the first
   * statement in its path is passed as the resource to show. Null when the statement no longer
   * exists.
   */
  @CheckForNull
  public static IEditorPart showStatementInEditor(Package package_, Statement statement) {

    FocusPath ownerPath = getFocusPathOrNull(statement);
    if (ownerPath == null) {
      return null;
    }
    IWorkbenchWindow activeWorkbenchWindow = getWorkbench().getActiveWorkbenchWindow();
    IWorkbenchPage page = activeWorkbenchWindow.getActivePage();
    return showResourceEditorInternal(
      page,
      package_,
      ownerPath.getFirst().subject(),
      ownerPath,
      true);
  }

  /**
   * Checks existence by package and id first, because a statement path cannot be built for a
   * removed statement.
   */
  @CheckForNull
  public static FocusPath getFocusPathOrNull(Statement statement) {
    IReadJobExecutor readJobExecutor = getContext().getGlobalReadJobExecutor();
    if (!Select.existsStatement(readJobExecutor, statement.getPackage(), statement.getId())) {
      return null;
    }
    return FocusPathUtil.create(Select.statementPath(readJobExecutor, statement));
  }

  @CheckForNull
  public static IEditorPart showStatementInEditor(Statement statement) {
    return showStatementInEditor(statement.getPackage(), statement);
  }

  @CheckForNull
  public static <T> T getObjectFromSelectionOrNull(ISelection selection, Class<T> objectType) {
    return CollectionUtil.firstOrNull(castToList(selection, objectType));
  }

  /**
   * Returns an empty list for a non-structured selection or when castAllOrNull yields null; the
   * empty list comes from Collections.emptyList and cannot be modified.
   */
  public static <T> List<T> castToList(ISelection selection, Class<T> objectType) {
    IStructuredSelection structuredSelection = ObjectUtil.castOrNull(selection, IStructuredSelection.class);
    if (structuredSelection == null) {
      return Collections.emptyList();
    }
    List<T> list = ObjectUtil.castAllOrNull(structuredSelection.toList(), objectType);
    if (list == null) {
      return Collections.emptyList();
    }
    return list;
  }

  public static <T> T[] castToArray(ISelection selection, Class<T> objectType) {
    // Same conversion as castToList, then copied into an array of the given element type.
    return CollectionUtil.asArray(castToList(selection, objectType), objectType);
  }

  /**
   * With no predicate selection, the last statement decides: for an own statement its object is
   * the resource, otherwise its subject, and with no statement the result is null. With a
   * predicate selection, its subject is the resource and the package comes from the last statement
   * or the editor. useEditorPackage replaces the chosen package with the editor's.
   */
  @CheckForNull
  public static PackagedResource getPackagedResourceFromSelection(
    IEditorSelection editorSelection,
    boolean useEditorPackage) {
    FocusPath path = editorSelection.getSelectionPath();

    Statement lastStatement = path.getLastStatement();
    PredicateSelection predicateSelection = path.getSelectionDetail(PredicateSelection.class);

    Package package_;
    INode resource;

    if (predicateSelection == null) {
      if (lastStatement == null) {
        return null;
      }
      package_ = lastStatement.getPackage();
      if (lastStatement.isOwn()) {
        resource = lastStatement.object();
      } else {
        resource = lastStatement.subject();
      }
    } else {
      resource = predicateSelection.getSubject();
      if (lastStatement != null) {
        package_ = lastStatement.getPackage();
      } else {
        package_ = editorSelection.getPackage();
      }
    }

    return new PackagedResource(useEditorPackage ? editorSelection.getPackage() : package_, resource);
  }

  /**
   * Mirrors getPackagedResourceFromSelection but returns subject and predicate: from the last
   * statement when no predicate selection is present, otherwise from the predicate selection.
   */
  @CheckForNull
  public static SubjectPredicate getSubjectPredicateFromSelection(
    IEditorSelection editorSelection,
    boolean useEditorPackage) {
    FocusPath path = editorSelection.getSelectionPath();

    Statement lastStatement = path.getLastStatement();
    PredicateSelection predicateSelection = path.getSelectionDetail(PredicateSelection.class);

    Package package_;
    INode subject;
    INode predicate;

    if (predicateSelection == null) {
      if (lastStatement == null) {
        return null;
      }
      package_ = lastStatement.getPackage();
      subject = lastStatement.subject();
      predicate = lastStatement.predicate();
    } else {
      subject = predicateSelection.getSubject();
      predicate = predicateSelection.getPredicate();
      if (lastStatement != null) {
        package_ = lastStatement.getPackage();
      } else {
        package_ = editorSelection.getPackage();
      }
    }

    return new SubjectPredicate(useEditorPackage ? editorSelection.getPackage() : package_, subject, predicate);
  }

  /**
   * Must run on the UI thread. While the workbench is still starting it only dispatches pending
   * events; afterwards it also waits for already queued asyncExec runnables.
   */
  public static void drainDisplayQueue() {
    assertInUIThread();
    Display display = Display.getCurrent();
    drainDisplayQueue(display, !getWorkbench().isStarting());
  }

  /**
   * Usable from any thread: the draining itself runs on the default display through
   * displayExecSync.
   */
  public static void waitToDrainDisplayQueue() {
    displayExecSync(new Runnable() {
      @Override
      public void run() {
        drainDisplayQueue(Display.getCurrent(), !getWorkbench().isStarting());
      }
    });
  }

  /**
   * Dispatches events until readAndDispatch reports none pending; it never sleeps, so it returns
   * as soon as the queue is empty.
   */
  public static void drainDisplayQueue(Display display) {
    while (display.readAndDispatch()) {
    }
  }

  /**
   * Posts a marker runnable with asyncExec and keeps dispatching until the marker has run.
   * Runnables queued before the marker are therefore dispatched before this returns.
   */
  public static void drainDisplayQueue(Display display, boolean waitForAsyncExec) {
    if (!waitForAsyncExec) {
      drainDisplayQueue(display);
      return;
    }

    final ResultRunnable<Boolean> resultRunnable = new ResultRunnable<Boolean>() {
      @Override
      protected Boolean resultRun() {
        return Boolean.TRUE;
      }
    };
    display.asyncExec(resultRunnable);

    // The marker is checked after each dispatched event, before sleeping, and again on waking, so
    // the loop never sleeps once the marker has already run.
    while (true) {
      if (display.readAndDispatch()) {
        // An event was processed
        if (resultRunnable.isExecuted()) {
          return;
        }
      } else {
        if (resultRunnable.isExecuted()) {
          return;
        } else {
          display.sleep();
        }
        if (resultRunnable.isExecuted()) {
          return;
        }
      }
    }
  }

  @CheckForNull
  public static PackagedResource getPackagedResourceOrNull(ISelection selection) {
    // Adapts the first element of a structured selection to PackagedResource; any other selection
    // yields null.
    return adaptSelectionOrNull(selection, PackagedResource.class);
  }

  @CheckForNull
  public static PackagedResource getPackagedResourceOrNull(IStructuredSelection structuredSelection) {
    return adaptSelectionOrNull(structuredSelection, PackagedResource.class);
  }

  @CheckForNull
  public static <T> T adaptSelectionOrNull(ISelection selection, Class<T> clazz) {
    // Only structured selections carry elements to adapt; anything else yields null.
    IStructuredSelection structuredSelection = ObjectUtil.castOrNull(selection, IStructuredSelection.class);
    if (structuredSelection == null) {
      return null;
    }
    return adaptSelectionOrNull(structuredSelection, clazz);
  }

  /**
   * Only the first element is considered; an empty selection gives null before any adapter is
   * asked.
   */
  @CheckForNull
  public static <T> T adaptSelectionOrNull(IStructuredSelection selection, Class<T> clazz) {
    Object firstElement = selection.getFirstElement();
    if (firstElement == null) {
      return null;
    }
    return adaptToObjectOrNull(firstElement, clazz);
  }

  /**
   * Tries three sources in order: the resource inside a model editor input, the input's own
   * PackagedResource adapter, and finally the PackagedResource adapter of the input's IFile. Null
   * when none applies.
   */
  @CheckForNull
  public static PackagedResource getPackagedResourceOrNull(IEditorInput input) {
    if (input instanceof RootResourceEditorInput) {
      return ((RootResourceEditorInput) input).getResource();
    }
    PackagedResource packagedResource =
        ObjectUtil.castOrNull(input.getAdapter(PackagedResource.class), PackagedResource.class);
    if (packagedResource != null) {
      return packagedResource;
    }
    IFile file = ObjectUtil.castOrNull(input.getAdapter(IFile.class), IFile.class);
    if (file != null) {
      return file.getAdapter(PackagedResource.class);
    }
    return null;
  }

  /**
   * Wraps the resource in a root editor input so adapters registered for that input type can map
   * it to a workspace file; null when no file is known.
   */
  @CheckForNull
  public static IFile getFileForPackagedResourceOrNull(PackagedResource packagedResource) {
    return adaptToObjectOrNull(new RootResourceEditorInput(packagedResource), IFile.class);
  }

  @CheckForNull
  public static <T> T adaptToObjectOrNull(Object object, Class<T> type) {
    return CoreRuntimeUtil.adaptToObjectOrNull(object, type);
  }

  /**
   * Each template path is resolved relative to the project and wrapped as a folder; collected in a
   * HashSet, so the order of the ordered set is not kept.
   */
  public static Set<IAsFolder> getTemplateRootFolders(IProject project) {
    IOrderedSet<IPath> paths = getContext().getTemplatePaths(project);
    Set<IAsFolder> result = new HashSet<IAsFolder>();
    for (IPath path : paths) {
      result.add(new AsFolder(ResourceUtil.getContainerRelativeToContainer(project, path)));
    }
    return result;
  }

  @Deprecated
  public static boolean showMessage(int messageType, String title, String message) {
    return WidgetUtil.showMessage(messageType, title, message);
  }

  @Deprecated
  public static boolean showQuestion(Shell shell, String title, String message, int messageIconType) {
    return WidgetUtil.showQuestion(shell, title, message, messageIconType);
  }

  public static FolderSelectionDialog createResourceContainerSelectionDialog(Shell shell) {
    return createResourceContainerSelectionDialog(shell, Filter.<IContainer>includeAll());
  }

  /**
   * Builds a single-selection folder dialog rooted at the workspace root. Labels carry workbench
   * decorations, the tree shows containers passing the filter, and the validator accepts only
   * registered resource folders.
   */
  public static FolderSelectionDialog createResourceContainerSelectionDialog(
    final Shell shell,
    final IFilter<IContainer> resourceContainerFilter) {
    ILabelProvider labelProvider =
        new DecoratingLabelProvider(
          new WorkbenchLabelProvider(),
          getWorkbench().getDecoratorManager().getLabelDecorator());
    ITreeContentProvider contentProvider = new ResourceFoldersContentProvider(false, true, resourceContainerFilter);
    FolderSelectionDialog folderSelectionDialog =
        new FolderSelectionDialog(shell, labelProvider, contentProvider, "Select a Resource Folder", false);
    folderSelectionDialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
    folderSelectionDialog.setValidator(new AllowResourceFoldersOnly());
    folderSelectionDialog.setAllowMultiple(false);
    return folderSelectionDialog;
  }

  /**
   * All display access in this class goes through here, so a replaced context also replaces the
   * display.
   */
  public static Display getDefaultDisplay() {
    return getContext().getDefaultDisplay();
  }

  public static void assertInUIThread() {
    WidgetUtil.assertInUIThread(getDefaultDisplay());
  }

  @Deprecated
  public static void assertInUIThread(Display display) {
    WidgetUtil.assertInUIThread(display);
  }

  public static boolean isInDisplayThread() {
    return WidgetUtil.isInDisplayThread(getDefaultDisplay());
  }

  @Deprecated
  public static boolean isInDisplayThread(Display display) {
    return WidgetUtil.isInDisplayThread(display);
  }

  /**
   * For each registered resource path that exists in the project, collects the default package for
   * that folder and every writable sub-package below it. Paths whose container is missing are
   * skipped.
   */
  public static Set<Package> getWritablePackages(IProject project) {
    Set<Package> result = new HashSet<Package>();
    for (IPath path : getContext().getResourcePaths(project).getPaths()) {

      IContainer container = ResourceUtil.getContainerRelativeToContainer(project, path);
      if (!container.exists()) {
        continue;
      }
      result.addAll(getAllWritableSubPackages(Package.createDefault(
        new ProjectScope(project),
        container.getProjectRelativePath().toPortableString())));
    }

    return result;
  }

  /**
   * Adds every known package plus all of its parent packages, so intermediate packages that hold
   * no content of their own are included.
   */
  public static Set<ch.dalbenex.core.Package> getAllPackagesIncludingEmpty(IReadJobExecutor readJobExecutor) {
    Set<ch.dalbenex.core.Package> allPackages = new HashSet<ch.dalbenex.core.Package>();
    for (ch.dalbenex.core.Package pkg : Select.allPackages(readJobExecutor)) {
      addPackageWithSuperPackages(allPackages, pkg);
    }
    return allPackages;
  }

  /**
   * Walks up the sub path one segment at a time, e.g. "a/b/c" adds "a/b/c", "a/b" and "a". It
   * stops once a package is already present, since its parents were added along with it.
   */
  private static void addPackageWithSuperPackages(Set<Package> allPackages, Package pkg) {
    if (!allPackages.add(pkg)) {
      return;
    }
    int lastSlash = pkg.getSubPath().lastIndexOf('/');
    if (lastSlash == -1) {
      return;
    }
    addPackageWithSuperPackages(
      allPackages,
      Package.create(pkg.getScope(), pkg.getLocation(), pkg.getSubPath().substring(0, lastSlash)));
  }

  /**
   * Starts with the package itself, then walks its container and adds a package for each
   * accessible, non-read-only folder visited. Without a container only the package itself is
   * returned; visitor errors are logged and the packages found so far are returned.
   */
  public static Set<ch.dalbenex.core.Package> getAllWritableSubPackages(final ch.dalbenex.core.Package pkg) {
    final Set<ch.dalbenex.core.Package> result = new HashSet<ch.dalbenex.core.Package>();

    result.add(pkg);

    IContainer container = ProjectUtil.findContainerFor(pkg);
    if (container == null) {
      return result;
    }

    try {
      container.accept(new IResourceVisitor() {
        @Override
        public boolean visit(IResource resource) throws CoreException {
          // Returning false also stops the walk below this resource, so files, inaccessible
          // folders and read-only folders hide their whole subtree.
          if (!(resource instanceof IFolder)) {
            return false;
          }
          if (!resource.isAccessible()) {
            return false;
          }
          ResourceAttributes attributes = resource.getResourceAttributes();
          if (attributes != null && attributes.isReadOnly()) {
            return false;
          }
          // Add package, skipping length of prefix packages
          IPath subPackage =
              resource.getProjectRelativePath().removeFirstSegments(container.getProjectRelativePath()
                  .segmentCount());
          result.add(Package.create(pkg, subPackage.toPortableString().replaceAll("/", "\\.")));
          return true;
        }
      });
    } catch (CoreException e) {
      Assert.logError(e);
    }

    return result;
  }

  /**
   * Union of getWritablePackages over every project in the workspace root.
   */
  public static Set<Package> getWritablePackages() {
    Set<Package> result = new HashSet<Package>();
    for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
      result.addAll(getWritablePackages(project));
    }
    return result;
  }

  /**
   * A backing workspace file decides by its read-only flag; without one, the package scope's
   * modifiable flag decides.
   */
  public static boolean isWritable(PackagedResource rootResource) {
    IFile file = ProjectUtil.findFileFor(rootResource);
    if (file != null) {
      return !file.isReadOnly();
    }
    return rootResource.getPackage().getScope().isModifiable();
  }

  public static IFile getPreferenceFile(IProject project) {
    return project.getFile(".asproject");
  }

  /**
   * A closed project is reported as false before its nature is read; a CoreException from the
   * nature check is thrown as an assertion failure.
   */
  public static boolean isOpenAndHasDalbenexNature(IProject project) {
    try {
      if (!project.isOpen()) {
        return false;
      }
      return DalbenexNature.projectHasDalbenexNature(project);
    } catch (CoreException e) {
      throw Assert.fail(e);
    }
  }

  public static String getOS() {
    return Platform.getOS();
  }

  public static String getJvmArch() {
    return Platform.getOSArch();
  }

  /**
   * Development mode is detected solely by whether the developer bundle is installed.
   */
  public static boolean isInDevelopmentMode() {
    if (Platform.getBundle("ch.dalbenex.developer") != null) {
      return true;
    }
    return false;
  }

  @CheckForNull
  public static String getEclipseVersion() {
    // Combines the eclipse.buildId system property with the version of the platform bundle,
    // separated by " / ".
    Version platFormVersion = Platform.getBundle("org.eclipse.platform").getVersion();
    return System.getProperty("eclipse.buildId") + " / " + platFormVersion;
  }

  @CheckForNull
  public static PackagedResource createNewResource(Shell shell, INewResourceContext newResourceContext) {
    // Creation is delegated to the INewResourceFactory registered in the context's service
    // repository.
    INewResourceFactory factory =
        getContext().getServiceRepository().getService(INewResourceFactory.class);
    return factory.createResource(shell, newResourceContext);
  }

  @CheckForNull
  public static IAsFolder toFolderOrNull(URL location) {
    try {
      // A URL that cannot be turned into a URI yields null instead of an exception.
      File file = new File(location.toURI());
      return new FolderAdapter(file);
    } catch (URISyntaxException e) {
      return null;
    }
  }

  /**
   * Derives the ".dalbenex" folder inside an OSGi location, e.g. a location path "/ws" becomes
   * "/ws/.dalbenex" with the same protocol and host. A null location or a URL that cannot be
   * converted gives null.
   */
  @CheckForNull
  public static URL toDalbenexLocationOrNull(@CheckForNull Location location) {
    if (location == null) {
      return null;
    }
    try {
      URL baseUrl = URLUtil.convertURLToURI(location.getURL()).toURL();
      String path = baseUrl.getPath() + "/" + ".dalbenex";
      return new URL(baseUrl.getProtocol(), baseUrl.getHost(), path);
    } catch (MalformedURLException e) {
      return null;
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static String formatVersion(int version) {
    return formatVersion(version, ".");
  }

  /**
   * Splits a packed integer into three groups of three decimal digits, e.g. 1002003 gives "1" +
   * sep + "2" + sep + "3", and 5 gives "0.0.5".
   */
  public static String formatVersion(int version, String seperator) {
    return (version / 1000 / 1000) + seperator + ((version / 1000) % 1000) + seperator
        + (version % 1000);
  }

  /**
   * Flattens a status tree into indented lines, two spaces per nesting level. The mask admits
   * INFO, ERROR and CANCEL severities, so statuses that match none of these produce no lines and
   * their children are skipped.
   */
  public static List<String> getStatusDetails(String parentMessage, IStatus status) {
    List<String> listToPopulate = new ArrayList<String>();
    populateList(parentMessage, status, IStatus.INFO | IStatus.ERROR
        | IStatus.CANCEL, 0, "  ", listToPopulate);
    return listToPopulate;
  }

  private static void populateList(
    String parentMessage,
    IStatus status,
    int displayMask,
    int nesting,
    String nestingIndent,
    List<String> listToPopulate) {

    // A status that fails the mask is skipped together with its exception and its whole subtree.
    if (!status.matches(displayMask)) {
      return;
    }
    listToPopulate.add(StringUtil.repeat(nestingIndent, nesting) + status.getMessage());
    Throwable t = status.getException();
    if (t != null) {
      CoreException coreException = ObjectUtil.castOrNull(t, CoreException.class);
      if (coreException == null) {
        // A plain exception adds one line at the same indent as its status.
        listToPopulate.add(StringUtil.repeat(nestingIndent, nesting) + getMessage(t));
      } else {
        // status w/ CoreException
        IStatus eStatus = coreException.getStatus();
        // if the exception from a child status,
        // the parent status message contains the same text
        if (parentMessage == null || parentMessage.indexOf(eStatus.getMessage()) == -1) {
          populateList(parentMessage, eStatus, displayMask, nesting + 1, nestingIndent, listToPopulate);
        }
      }
    }
    // recursively populate for each child
    final IStatus[] children = status.getChildren();
    for (IStatus child : children) {
      populateList(parentMessage, child, displayMask, nesting + 1, nestingIndent, listToPopulate);
    }
  }

  /**
   * Falls back to toString when the exception has no localized message.
   */
  private static String getMessage(Throwable t) {
    String message = t.getLocalizedMessage();
    if (message == null) {
      return t.toString();
    } else {
      return message;
    }
  }

  /**
   * Reads a root resource's content through the read session of its package's scope. An unknown
   * scope is logged and answered with empty content for the same package and resource.
   */
  public static IRootResourceContent selectRootResourceContent(PackagedResource rootResource) {
    try {
      IGuiReadSession session =
          getContext().getGuiSessionProvider().getReadSession(rootResource.getPackage().getScope());
      return session.execute(new SelectRootResourceContent(rootResource));
    } catch (UnknownScopeException e) {
      Assert.logError(e);
      return new RootResourceContent(
        rootResource.getPackage(),
        rootResource.getResource(),
        CollectionUtil.emptyMap());
    }
  }

  /**
   * Selects and reveals an existing resource in every already created view that adapts to
   * ISetSelectionTarget. With activate, only the first such view is activated. Returns silently if
   * the resource is gone or there is no active window or page.
   */
  public static void selectAndReveal(IResource resource, boolean activate) {
    if (!resource.exists()) {
      return;
    }

    IWorkbenchWindow activeWorkbenchWindow = getWorkbench().getActiveWorkbenchWindow();
    if (activeWorkbenchWindow == null) {
      return;
    }
    IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
    if (activePage == null) {
      return;
    }
    IViewReference[] viewReferences = activePage.getViewReferences();

    StructuredSelection selection = new StructuredSelection(resource);

    boolean activateView = activate;

    for (IViewReference ref : viewReferences) {
      // getView(false) does not restore views that were never created, so only views already built
      // take part.
      final IViewPart view = ref.getView(false);
      if (view == null) {
        continue;
      }

      ISetSelectionTarget selectionTarget = adaptToObjectOrNull(view, ISetSelectionTarget.class);

      if (selectionTarget != null) {
        selectionTarget.selectReveal(selection);

        if (activateView) {
          activePage.activate(view);
          // Cleared after the first activation, so later views are updated but not activated.
          activateView = false;
        }
      }
    }
  }

  public static String getOSVersion() {
    Properties properties = System.getProperties();
    String osName = properties.getProperty("os.name"); //$NON-NLS-1$
    String osVersion = properties.getProperty("os.version"); //$NON-NLS-1$
    String osArch = properties.getProperty("os.arch"); //$NON-NLS-1$
    // Joins the os.name, os.version and os.arch properties with underscores.
    return osName + "_" + osVersion + "_" + osArch; //$NON-NLS-1$//$NON-NLS-2$
  }

  public static IWorkbenchPage getActiveWorkbenchPage() {
    return getWorkbench().getActiveWorkbenchWindow().getActivePage();
  }

  @Deprecated
  public static IWorkbench getWorkbench() {
    return WidgetUtil.getWorkbench();
  }

  /**
   * Each of these parses a Java system property; a missing property or a part without leading
   * digits ends in NumberFormatException.
   */
  public static Version getJavaSpecificationVersion() {
    return fromJavaVersionString(System.getProperty("java.specification.version"));
  }

  public static Version getJavaVersion() throws NumberFormatException {
    return fromJavaVersionString(System.getProperty("java.version"));
  }

  public static Version getJavaVMVersion() {
    return fromJavaVersionString(System.getProperty("java.vm.version"));
  }

  @Deprecated
  public static Font getSystemFont() {
    return WidgetUtil.getSystemFont();
  }

  @Deprecated
  public static Color getSystemColor(int color) {
    return WidgetUtil.getSystemColor(color);
  }

  /**
   * Splits on literal dots and falls through the cases from the last part to the first. Example
   * "1.8.0_292": micro 0 and qualifier "_292" from part 2, minor 8 from part 1, major 1, giving
   * 1.8.0._292. "11" gives major 11 with minor and micro 0.
   */
  private static Version fromJavaVersionString(@CheckForNull String versionString) {
    if (versionString == null) {
      throw new NumberFormatException("version not found");
    }

    String[] versionParts = versionString.split(Pattern.quote("."));
    int major;
    int minor = 0;
    int micro = 0;
    String qualifier = "";
    String additionalQualifier = "";

    // split on a non-empty string always yields at least one part; an empty property gives [""],
    // which fails later in parseInt.
    Assert.assertFalse("unexpected length<1", versionParts.length < 1);
    switch (versionParts.length) {
      default:
        additionalQualifier = StringUtil.join(Arrays.asList(versionParts).subList(4, versionParts.length), ".");
        // do not break
      case 3:
        // Leading digits form the number and the rest becomes the qualifier; a part without
        // leading digits gives an empty substring, and parseInt then throws NumberFormatException.
        int numberOfDigitsAtBegin = numberOfDigitsAtBegin(versionParts[2]);
        micro = Integer.parseInt(versionParts[2].substring(0, numberOfDigitsAtBegin));
        qualifier = versionParts[2].substring(numberOfDigitsAtBegin);
        // do not break
      case 2:
        numberOfDigitsAtBegin = numberOfDigitsAtBegin(versionParts[1]);
        minor = Integer.parseInt(versionParts[1].substring(0, numberOfDigitsAtBegin));
        // A qualifier already taken from the micro part is kept; the minor part's tail is used
        // only when micro supplied none.
        if (qualifier.isEmpty()) {
          qualifier = versionParts[1].substring(numberOfDigitsAtBegin);
        }
      case 1:
    }
    // The major part must be all digits, since it is parsed without splitting off a qualifier.
    major = Integer.parseInt(versionParts[0]);

    return new Version(major, minor, micro, qualifier + additionalQualifier);
  }

  /**
   * Counts leading decimal digits, e.g. "0_292" gives 1, "12" gives 2, "" gives 0.
   */
  private static int numberOfDigitsAtBegin(String text) {
    for (int i = 0; i < text.length(); i++) {
      if (!Character.isDigit(text.charAt(i))) {
        return i;
      }
    }
    return text.length();
  }

  public static MenuManager createFilteringMenuManager() {
    // The manager is created with PackagedResource and INode as the element types it works with.
    return new FilteringMenuManager(PackagedResource.class, INode.class);
  }

  /**
   * Per-thread context; a thread that never called setContext starts with sDefaultContext.
   */
  private static GCThreadLocal<IEnvironmentUtilContext> sContext =
      new GCThreadLocal<IEnvironmentUtilContext>() {
        @Override
        protected IEnvironmentUtilContext initialValue() {
          return sDefaultContext;
        }
      };

  /**
   * Default context: plugin data comes from EnvironmentPlugin, workbench and display from
   * WidgetUtil's default context, adapters from CoreRuntimeUtil's default, and file editors open
   * through the IDE helpers.
   */
  public static final IEnvironmentUtilContext sDefaultContext = new IEnvironmentUtilContext() {

    @Override
    public ResourcePaths getResourcePaths(IProject project) {
      return EnvironmentPlugin.getDefault().getResourcePaths(project);
    }

    @Override
    public boolean isResourceFolder(IContainer container) {
      return EnvironmentPlugin.getDefault().isResourceFolder(container);
    }

    @Override
    public IOrderedSet<IPath> getTemplatePaths(IProject project) {
      return EnvironmentPlugin.getDefault().getTemplatePaths(project);
    }

    @Override
    public IGuiSessionProvider getGuiSessionProvider() {
      return EnvironmentPlugin.getGuiSessionProvider();
    }

    @Override
    public IReadJobExecutor getGlobalReadJobExecutor() {
      return EnvironmentPlugin.getGlobalReadJobExecutor();
    }

    @Override
    public ServiceRepository getServiceRepository() {
      return EnvironmentPlugin.getServiceRepository();
    }

    @Override
    public boolean isWorkbenchRunning() {
      return WidgetUtil.sDefaultContext.isWorkbenchRunning();
    }

    @Override
    public IWorkbench getWorkbench() {
      return WidgetUtil.sDefaultContext.getWorkbench();
    }

    @Override
    public Display getDefaultDisplay() {
      return WidgetUtil.sDefaultContext.getDefaultDisplay();
    }

    @Override
    public IAdapterManager getAdapterManager() {
      return CoreRuntimeUtil.sDefaultContext.getAdapterManager();
    }

    @Override
    public IEditorPart openEditorForFile(IWorkbenchPage page, IFile file) throws PartInitException {
      return IDE.openEditor(page, file);
    }

    @Override
    public IEditorPart openEditorForFile(IWorkbenchPage page, IFile file, boolean activate) throws PartInitException {
      return IDE.openEditor(page, file, activate);
    }

    @Override
    public IEditorPart openEditorForFile(IWorkbenchPage page, IFile file, String id, boolean activate)
      throws PartInitException {
      return IDE.openEditor(page, file, id, activate);
    }
  };

  public static IEnvironmentUtilContext getContext() {
    // Fails through checkForNull if the thread-local somehow holds null.
    return ObjectUtil.checkForNull(sContext.get());
  }

  /**
   * Passes the same context to CoreRuntimeUtil, WidgetUtil and this class so all three use the
   * same services. A null argument goes to setOrRemove here and to both other setContext calls.
   */
  public static void setContext(
    @CheckForNull IEnvironmentUtilContext environmentUtilContext) {
    CoreRuntimeUtil.setContext(environmentUtilContext);
    WidgetUtil.setContext(environmentUtilContext);
    sContext.setOrRemove(environmentUtilContext);
  }

  public static EclipseMenuFactory createMenuFactory(
    IMenuProviderFactory contextMenuFactory,
    IActionProvider actionProvider,
    Control parent) {
    return new EclipseMenuFactory(createFilteringMenuManager(), contextMenuFactory, actionProvider, parent);
  }

  /**
   * Wraps the editor's context menu provider in an EditorContextMenuProvider with false as its
   * flag, then builds the menu factory on a filtering menu manager.
   */
  public static <T extends ISelectionProvider & IEditorPart> EclipseMenuFactory createMenuFactory(
    T editor,
    IMenuProvider contextMenuProvider,
    IActionProvider actionProvider,
    Composite parent) {
    return new EclipseMenuFactory(
      createFilteringMenuManager(),
      new EditorContextMenuProvider(editor, contextMenuProvider, false),
      actionProvider,
      parent);
  }
}
