/*
 * Base for element factories that create a new packaged resource of one fixed type through the
 * resource creation wizard. internalCreate fills a fresh NewResourceContext from the constructor
 * settings and a name proposal, takes the initial placement from the package the container adapts
 * to, and passes it with the current shell to EnvironmentUtil.
 */
package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.environment.dialog.IElementFactory;
import ch.dalbenex.environment.util.EnvironmentUtil;
import ch.dalbenex.ui.widget.util.WidgetUtil;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;

public abstract class AbstractPackagedResourceFactory<T> implements IElementFactory<T> {

  @CheckForNull
  private final IContainer fContainer;

  private final PackagedResource fType;

  private final boolean fOpenEditor;

  @CheckForNull
  private final IPostResourceCreationJob fPostCreationJob;

  public AbstractPackagedResourceFactory(@CheckForNull final IContainer container, final PackagedResource type) {
    // The short form opens the editor after creation and registers no post-creation job.
    this(container, type, true, null);
  }

  public AbstractPackagedResourceFactory(@CheckForNull final IContainer container, final PackagedResource type, final boolean openEditorWhenDone, @CheckForNull final IPostResourceCreationJob postCreationJob) {
    fContainer = container;
    fType = type;
    fOpenEditor = openEditorWhenDone;
    fPostCreationJob = postCreationJob;
  }

  @CheckForNull
  protected PackagedResource internalCreate(final String proposal) {
    // Passing the type to this constructor marks the type as unchangeable, since
    // NewResourceContext allows changing it only when constructed with null.
    final NewResourceContext context = new NewResourceContext(fType);
    // A null container, or one that does not adapt to a Package, yields a null placement.
    context.setPlacement(INewResourceContext.Placement.createOrNull(extractPackage(fContainer)));
    context.setNameProposal(proposal);
    context.setOpenEditor(fOpenEditor);
    context.setPostCreationJob(fPostCreationJob);
    return EnvironmentUtil.createNewResource(WidgetUtil.getShell(), context);
  }

  @CheckForNull
  protected ch.dalbenex.core.Package extractPackage(@CheckForNull final IContainer container) {
    if (container == null) {
      return null;
    }
    return container.getAdapter(ch.dalbenex.core.Package.class);
  }

}
