/*
 * Read-only view of a named aspect provider that lists its supported resource classes, identified
 * by the fixed TYPE_ID node.
 */
package ch.dalbenex.environment.javamodel;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.javamodel.IAspectProvider;
import ch.dalbenex.core.javamodel.IClass;
import ch.dalbenex.core.javamodel.INamedResource;

import java.util.List;

public interface IResourceImageProvider extends INamedResource, IAspectProvider {

  
  static final INode TYPE_ID = new Resource("b14391f3-e5b9-11df-8afd-e9dc924bd167"); //$NON-NLS-1$
  
  List<? extends IClass> selectSupportedResource();
  
}
