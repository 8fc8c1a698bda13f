/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: resolves generated Java model objects. */
package ch.dalbenex.core.dynamic;

import ch.dalbenex.core.Resource;

import java.util.List;

/** Holds the Java objects of the generated model and answers reverse lookups. */
public interface IDynamicResourceRepository {

	/** @return the objects of the type that point to the object through the relation */
	<T> List<T> selectToMe(Class<T> type, Resource relation, Resource object);
}
