package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;

/**
 * Inserts the simple name of a resource.
 */
public class SimpleNameInsertion implements IContentInsertion {

  private final IReadJobExecutor fReadExecutor;

  /**
   * Constructor.
   * 
   * @param readSession
   *          ReadSession for resolving the resource names.
   */
  public SimpleNameInsertion(final IReadJobExecutor readSession) {
    fReadExecutor = readSession;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String convert(final PackagedResource from) {
    // Only the simple name is inserted, so the inserted text carries no package or namespace.
    return Select.simpleName(fReadExecutor, from.getResource());
  }

}
