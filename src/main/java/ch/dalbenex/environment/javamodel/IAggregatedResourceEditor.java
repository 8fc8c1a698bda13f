/*
 * Read-only view of an aggregated resource editor: a named resource with an editor id, a priority
 * and one supported class.
 */
package ch.dalbenex.environment.javamodel;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.javamodel.IClass;
import ch.dalbenex.core.javamodel.INamedResource;

public interface IAggregatedResourceEditor extends INamedResource {

  
  static final INode TYPE_ID = new Resource("674c23b8-2b1b-11e1-a394-bbf5bff3546d"); //$NON-NLS-1$
  
  String selectEditorId();

  Integer selectPriority();

  IClass selectSupportedType();

  
}
