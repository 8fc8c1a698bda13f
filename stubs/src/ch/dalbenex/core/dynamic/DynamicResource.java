/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: base of generated Java model classes. */
package ch.dalbenex.core.dynamic;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Resource;
import ch.dalbenex.util.collection.IMultiMapOrdered;
import ch.dalbenex.util.collection.MultiMapOrdered;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

/**
 * Base of the generated Java model classes: keeps the property values in a map keyed by the property resource.
 */
public abstract class DynamicResource implements IDynamicResource {

	@CheckForNull
	private final IDynamicResourceRepository fRepository;
	private final Resource fResource;
	private final Map<Resource, Object> fProperties = new HashMap<Resource, Object>();

	/** An object of its own, for a new resource. */
	protected DynamicResource(INode typeId) {
		fRepository = null;
		fResource = new Resource();
	}

	protected DynamicResource(IDynamicResourceRepository repository, Resource resource, INode typeId) {
		fRepository = repository;
		fResource = resource;
	}

	@Override
	@CheckForNull
	public IDynamicResourceRepository getRepository() {
		return fRepository;
	}

	@Override
	public Resource getResource() {
		return fResource;
	}

	@CheckForNull
	protected <T> T _getSingleAttribute(Class<T> type, Resource attribute) {
		return type.cast(fProperties.get(attribute));
	}

	protected void _setSingleAttribute(Resource attribute, @CheckForNull Object value) {
		set(attribute, value);
	}

	@CheckForNull
	protected <T> T _getSingle(Class<T> type, Resource relation) {
		return type.cast(fProperties.get(relation));
	}

	protected void _setSingle(Resource relation, @CheckForNull Object value) {
		set(relation, value);
	}

	protected <T> List<T> _getList(Class<T> type, Resource relation) {
		List<?> values = (List<?>) fProperties.get(relation);
		List<T> result = new ArrayList<T>();
		if (values != null) {
			for (Object value : values) {
				result.add(type.cast(value));
			}
		}
		return Collections.unmodifiableList(result);
	}

	protected void _setList(Resource relation, @CheckForNull List<?> values) {
		set(relation, values == null ? null : new ArrayList<Object>(values));
	}

	@SuppressWarnings("unchecked")
	protected <T> IMultiMapOrdered<Resource, T> _getMultiMap(Class<T> type, Resource relation) {
		IMultiMapOrdered<Resource, ?> values = (IMultiMapOrdered<Resource, ?>) fProperties.get(relation);
		if (values == null) {
			return new MultiMapOrdered<Resource, T>();
		}
		return (IMultiMapOrdered<Resource, T>) values;
	}

	protected void _setMultiMap(Resource relation, @CheckForNull IMultiMapOrdered<Resource, ?> values) {
		set(relation, values);
	}

	private void set(Resource property, @CheckForNull Object value) {
		if (value == null) {
			fProperties.remove(property);
		} else {
			fProperties.put(property, value);
		}
	}

	/** @return the objects of the type that point to the object through the relation; empty without repository */
	protected static <T> List<T> _getToMeList(@CheckForNull IDynamicResourceRepository repository, Class<T> type,
			Resource relation, Resource object) {
		if (repository == null) {
			return Collections.emptyList();
		}
		return repository.selectToMe(type, relation, object);
	}

	/** @return the first object of the type that points to the object through the relation, or null */
	@CheckForNull
	protected static <T> T _getToMeSingle(@CheckForNull IDynamicResourceRepository repository, Class<T> type,
			Resource relation, Resource object) {
		List<T> result = _getToMeList(repository, type, relation, object);
		return result.isEmpty() ? null : result.get(0);
	}

	protected void _acceptSingleAttribute(Class<?> type, Resource attribute, IPropertyValueVisitor visitor) {
		visitor.visitSingleAttribute(attribute, type, fProperties.get(attribute));
	}

	protected void _acceptSingle(Class<?> type, Resource relation, IPropertyValueVisitor visitor) {
		visitor.visitSingle(relation, type, fProperties.get(relation));
	}

	protected void _acceptList(Class<?> type, Resource relation, IPropertyValueVisitor visitor) {
		visitor.visitList(relation, type, _getList(type, relation));
	}

	protected void _acceptMultiMap(Class<?> type, Resource relation, IPropertyValueVisitor visitor) {
		visitor.visitMultiMap(relation, type, _getMultiMap(type, relation));
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + fResource;
	}
}
