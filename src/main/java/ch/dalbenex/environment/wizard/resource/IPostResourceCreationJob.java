package ch.dalbenex.environment.wizard.resource;

import ch.dalbenex.core.Resource;
import ch.dalbenex.core.update.IModifiable;

/**
 * Defines an interface for a job which is executed after a new resource has been created
 * on new resource context.
 */
public interface IPostResourceCreationJob {

  /**
   * Job executed on the newly created resource.
   * 
   * @param session
   *          The session which has been used to create the resource.
   * @param node
   *          The node the resource has been assigned to.
   */
  void executeOn(IModifiable session, Resource node);

}
