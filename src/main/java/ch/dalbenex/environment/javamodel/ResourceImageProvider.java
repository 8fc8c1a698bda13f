/*
 * Wraps a dynamic resource of type TYPE_ID as a typed image provider with four properties: name,
 * aspect map, supported resource list and typeOf. It follows the same pattern as the other dynamic
 * wrappers. Each select method reads one keyed property through the DynamicResource helpers, and
 * each setter writes to the same key. FACTORY creates instances either unbound or bound to a
 * repository resource. accept passes every property to a visitor in declaration order.
 * selectToMeSupportedResource maps a class back to a provider that lists it.
 */
package ch.dalbenex.environment.javamodel;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.dynamic.DynamicResource;
import ch.dalbenex.core.dynamic.IDynamicResource;
import ch.dalbenex.core.dynamic.IDynamicResourceRepository;
import ch.dalbenex.core.javamodel.IAbstractAspectImplementation;
import ch.dalbenex.core.javamodel.IClass;
import ch.dalbenex.environment.EnvironmentPackage;
import ch.dalbenex.util.collection.IMultiMapOrdered;

import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
public class ResourceImageProvider extends DynamicResource implements IResourceImageProvider {

  public static final IDynamicResource.IFactory<IResourceImageProvider> FACTORY = new IDynamicResource.IFactory<IResourceImageProvider>() {
    @Override
    public IResourceImageProvider create() {
      return new ResourceImageProvider();
    }

    @Override
    public IResourceImageProvider create(IDynamicResourceRepository resourceRepository, Resource resource) {
      return new ResourceImageProvider(resourceRepository, resource);
    }
  };

  public ResourceImageProvider() {
    super(TYPE_ID);
  }

  public ResourceImageProvider(IDynamicResourceRepository resourceRepository, Resource resource) {
    super(resourceRepository, resource, TYPE_ID);
  }

  @Override
  public String selectName() {
    return _getSingleAttribute(String.class, CorePackage.NamedResource_name);
  }

  public void setName(String name) {
    _setSingleAttribute(CorePackage.NamedResource_name, name);
  }

  @Override
  public IMultiMapOrdered<Resource, ? extends IAbstractAspectImplementation> selectAspect() {
    return _getMultiMap(IAbstractAspectImplementation.class, CorePackage.AspectProvider_aspect);
  }

  public ResourceImageProvider setAspect(IMultiMapOrdered<Resource, ? extends IAbstractAspectImplementation> aspect) {
    _setMultiMap(CorePackage.AspectProvider_aspect, aspect);
    return this;
  }

  @Override
  public List<? extends IClass> selectSupportedResource() {
    return _getList(IClass.class, EnvironmentPackage.ResourceImageProvider_supportedResource);
  }

  /**
   * Returns this so the reference and collection setters can be chained.
   */
  public ResourceImageProvider setSupportedResource(List<? extends IClass> supportedResource) {
    _setList(EnvironmentPackage.ResourceImageProvider_supportedResource, supportedResource);
    return this;
  }

  @Override
  public IClass selectTypeOf() {
    return _getSingle(IClass.class, CorePackage.Resource_typeOf);
  }

  public ResourceImageProvider setTypeOf(IClass typeOf) {
    _setSingle(CorePackage.Resource_typeOf, typeOf);
    return this;
  }

  /**
   * The visitor receives the name, then the aspect multimap, then the supported class list, then
   * typeOf. A new property must be added here too.
   */
  @Override
  public void accept(IPropertyValueVisitor visitor) {
    _acceptSingleAttribute(String.class, CorePackage.NamedResource_name, visitor);
    _acceptMultiMap(IAbstractAspectImplementation.class, CorePackage.AspectProvider_aspect, visitor);
    _acceptList(IClass.class, EnvironmentPackage.ResourceImageProvider_supportedResource, visitor);
    _acceptSingle(IClass.class, CorePackage.Resource_typeOf, visitor);
  }

  /**
   * Reverse lookup from a class to a provider whose supportedResource list contains it. Unlike the
   * editor lookup, it yields a single provider rather than a list.
   */
  public static IResourceImageProvider selectToMeSupportedResource(IClass object) {
    return _getToMeSingle(object.getRepository(), IResourceImageProvider.class, EnvironmentPackage.ResourceImageProvider_supportedResource, object.getResource());
  }

}
