package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.PackagedResource;

import javax.annotation.CheckForNull;

import org.eclipse.swt.widgets.Shell;

/**
 * Implementations return null instead of throwing when a precondition fails, such as a missing
 * type or a name conflict.
 */
public interface INewResourceFactory {

  /**
   * Creates a new resource. This action may fail (return null), if a precondition is not met. For example the absence of
   * a type or the name proposal conflict.
   * 
   * @return The new created resource or null, if the resource couldn't be created.
   */
  @CheckForNull
  public PackagedResource createResource(final Shell shell, INewResourceContext context);
}
