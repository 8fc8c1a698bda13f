/*
 * Wraps a dynamic resource of type TYPE_ID as a typed aggregated resource editor with five
 * properties: editor id, name, priority, supported type and typeOf. Each select method reads one
 * property through the inherited DynamicResource helpers, using a package constant as the key. The
 * matching setter writes to the same key. FACTORY builds instances either unbound or bound to a
 * repository and resource. accept reports all five properties to a visitor in a fixed order.
 * selectToMeSupportedType works in reverse: it finds the editors whose supportedType points at a
 * given class.
 */
package ch.dalbenex.environment.javamodel;

import ch.dalbenex.core.CorePackage;
import ch.dalbenex.core.Resource;
import ch.dalbenex.core.dynamic.DynamicResource;
import ch.dalbenex.core.dynamic.IDynamicResource;
import ch.dalbenex.core.dynamic.IDynamicResourceRepository;
import ch.dalbenex.core.javamodel.IClass;
import ch.dalbenex.environment.EnvironmentPackage;

import java.util.List;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
public class AggregatedResourceEditor extends DynamicResource implements IAggregatedResourceEditor {

  /**
   * The no-argument create builds an instance from TYPE_ID alone. The two-argument create wraps a
   * resource that already exists in the given repository.
   */
  public static final IDynamicResource.IFactory<IAggregatedResourceEditor> FACTORY = new IDynamicResource.IFactory<IAggregatedResourceEditor>() {
    @Override
    public IAggregatedResourceEditor create() {
      return new AggregatedResourceEditor();
    }

    @Override
    public IAggregatedResourceEditor create(IDynamicResourceRepository resourceRepository, Resource resource) {
      return new AggregatedResourceEditor(resourceRepository, resource);
    }
  };

  public AggregatedResourceEditor() {
    super(TYPE_ID);
  }

  public AggregatedResourceEditor(IDynamicResourceRepository resourceRepository, Resource resource) {
    super(resourceRepository, resource, TYPE_ID);
  }

  @Override
  public String selectEditorId() {
    // Editor id, name and priority are plain attributes read with an explicit value class.
    // supportedType and typeOf are single references to IClass instead.
    return _getSingleAttribute(String.class, EnvironmentPackage.AggregatedResourceEditor_editorId);
  }

  public void setEditorId(String editorId) {
    _setSingleAttribute(EnvironmentPackage.AggregatedResourceEditor_editorId, editorId);
  }

  @Override
  public String selectName() {
    return _getSingleAttribute(String.class, CorePackage.NamedResource_name);
  }

  public void setName(String name) {
    _setSingleAttribute(CorePackage.NamedResource_name, name);
  }

  @Override
  public Integer selectPriority() {
    return _getSingleAttribute(Integer.class, EnvironmentPackage.AggregatedResourceEditor_priority);
  }

  public void setPriority(Integer priority) {
    _setSingleAttribute(EnvironmentPackage.AggregatedResourceEditor_priority, priority);
  }

  @Override
  public IClass selectSupportedType() {
    return _getSingle(IClass.class, EnvironmentPackage.AggregatedResourceEditor_supportedType);
  }

  /**
   * The reference setters return this so calls can be chained, while the attribute setters return
   * void.
   */
  public AggregatedResourceEditor setSupportedType(IClass supportedType) {
    _setSingle(EnvironmentPackage.AggregatedResourceEditor_supportedType, supportedType);
    return this;
  }

  @Override
  public IClass selectTypeOf() {
    return _getSingle(IClass.class, CorePackage.Resource_typeOf);
  }

  public AggregatedResourceEditor setTypeOf(IClass typeOf) {
    _setSingle(CorePackage.Resource_typeOf, typeOf);
    return this;
  }

  /**
   * Any new property needs a matching call here, otherwise visitors never see it.
   */
  @Override
  public void accept(IPropertyValueVisitor visitor) {
    _acceptSingleAttribute(String.class, EnvironmentPackage.AggregatedResourceEditor_editorId, visitor);
    _acceptSingleAttribute(String.class, CorePackage.NamedResource_name, visitor);
    _acceptSingleAttribute(Integer.class, EnvironmentPackage.AggregatedResourceEditor_priority, visitor);
    _acceptSingle(IClass.class, EnvironmentPackage.AggregatedResourceEditor_supportedType, visitor);
    _acceptSingle(IClass.class, CorePackage.Resource_typeOf, visitor);
  }

  /**
   * Reverse lookup against the repository of object. It returns every editor whose supportedType
   * is object's resource, so several editors may share one class. object must not be null because
   * it is dereferenced at once.
   */
  public static List<IAggregatedResourceEditor> selectToMeSupportedType(IClass object) {
    return _getToMeList(object.getRepository(), IAggregatedResourceEditor.class, EnvironmentPackage.AggregatedResourceEditor_supportedType, object.getResource());
  }

}
