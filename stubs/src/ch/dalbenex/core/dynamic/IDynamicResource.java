/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a Java object of the generated model. */
package ch.dalbenex.core.dynamic;

import ch.dalbenex.core.Resource;
import ch.dalbenex.util.collection.IMultiMapOrdered;

import java.util.List;

import javax.annotation.CheckForNull;

/** A Java object of the generated model, standing for one resource. */
public interface IDynamicResource {

	/** @return the repository the object belongs to, null for an object made on its own */
	@CheckForNull
	IDynamicResourceRepository getRepository();

	/** @return the resource the object stands for */
	Resource getResource();

	/** Gives every property value to the visitor. */
	void accept(IPropertyValueVisitor visitor);

	/** Makes the objects of one generated class. */
	interface IFactory<T> {

		/** @return a new object for a new resource */
		T create();

		/** @return the object of the repository for the resource */
		T create(IDynamicResourceRepository repository, Resource resource);
	}

	/** Receives the property values of an object, one call per property. */
	interface IPropertyValueVisitor {

		void visitSingleAttribute(Resource property, Class<?> type, @CheckForNull Object value);

		void visitSingle(Resource property, Class<?> type, @CheckForNull Object value);

		void visitList(Resource property, Class<?> type, List<?> values);

		void visitMultiMap(Resource property, Class<?> type, IMultiMapOrdered<Resource, ?> values);
	}
}
