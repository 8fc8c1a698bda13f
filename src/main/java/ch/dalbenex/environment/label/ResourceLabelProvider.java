package ch.dalbenex.environment.label;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.ReadJobNonNull;
import ch.dalbenex.core.job.Select;
import ch.dalbenex.core.select.ISelectable;
import ch.dalbenex.environment.EnvironmentPlugin;
import ch.dalbenex.environment.util.ImageUtil;
import ch.dalbenex.ui.widget.cache.IImageReference;
import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ObjectUtil;

import javax.annotation.CheckForNull;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Labels INode and PackagedResource elements by running read jobs on the executor.
 */
public class ResourceLabelProvider extends AbstractImageLabelProvider {

  private final IReadJobExecutor fReadJobExecutor;
  
  public ResourceLabelProvider() {
    this(EnvironmentPlugin.getGuiSessionProvider(false).getReadSessionGlobal());
  }
  
  public ResourceLabelProvider(IReadJobExecutor readJobExecutor) {
    fReadJobExecutor = readJobExecutor;
  }
  
  protected IReadJobExecutor getReadJobExecutor() {
    return fReadJobExecutor;
  }
  
  /**
   * Delegating method to the {@link AbstractImageLabelProvider#calculateImage(Object)}
   * which returns the {@link ImageDescriptor} of the {@link IImageReference}
   * 
   * @param resourceObj the resource object
   * @return image descriptor, or null if there is no image
   */
  @CheckForNull
  public ImageDescriptor getImageDescriptor(Object resourceObj) {
    // Bypasses the cache in getImage, so the reference is computed again each time and is not
    // acquired.
    IImageReference imageRef = calculateImage(resourceObj);
    if (imageRef == null) {
      return null;
    }
    return imageRef.getDescriptor();
  }

  /**
   * Unwraps a PackagedResource to its node. Returns null for anything that is neither a
   * PackagedResource nor an INode.
   */
  @CheckForNull
  public static INode getNode(Object resourceObj) {
    if (resourceObj instanceof PackagedResource) {
      return ((PackagedResource) resourceObj).getResource();
    }
    if (resourceObj instanceof INode) {
      return (INode) resourceObj;
    }
    return null;
  }
  
  /**
   * {@inheritDoc}
   * <p />
   * The text is the simple name of the resource followed by a " - " and the namespace of the resource
   * in its package. For a plain resource its main package is used; if it has none, "?" is returned.
   */
  @Override
  public String getText(final Object element) {
    return fReadJobExecutor.execute(new ReadJobNonNull<String>(Boolean.FALSE) {
      
      @Override
      protected String doExecuteOn(ISelectable selectable) {
        if (element instanceof INode) {
          INode resource = (INode) element;
          Package package_ = Select.mainPackage(selectable, resource);
          // A resource without a main package is shown as "?".
          if (package_ == null) {
            return "?"; //$NON-NLS-1$
          }
          return getText(selectable, new PackagedResource(package_, resource));
        }
        if (element instanceof PackagedResource) {
          PackagedResource resource = (PackagedResource) element;
          return getText(selectable, resource);
        }

        throw Assert.fail("expected " + ObjectUtil.getSimpleName(INode.class) + " or " + ObjectUtil.getSimpleName(PackagedResource.class) + " but got " + element.getClass()); //$NON-NLS-1$, $NON-NLS-2$, $NON-NLS-3$
      }
      
      // never equal to others
      @Override
      public boolean equals(Object obj) {
        if (obj == this) {
          return true;
        }
        return false;
      }
      
      // never stored because not equal to others
      @Override
      protected int calculateHashCode() {
        // The identity hash matches the identity equals above.
        return System.identityHashCode(this);
      }
    });
  }
  
  private static String getText(ISelectable selectable, PackagedResource resource) {
    // Example: simple name Foo and namespace x give "Foo - x".
    return Select.simpleName(selectable, resource.getResource()) + " - " + Select.namespace(selectable, resource); //$NON-NLS-1$
  }

  @Override
  @CheckForNull
  protected IImageReference calculateImage(Object object) {
    // Elements that are neither INode nor PackagedResource have no image.
    INode node = getNode(object);
    if (node == null) {
      return null;
    }
    return ImageUtil.getImageForResource(fReadJobExecutor, node);
  }
}
