/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the index of the resource names. */
package ch.dalbenex.core.index;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.util.collection.IUnOrderedSet;

import javax.annotation.CheckForNull;

/** The simple and full names of the named resources. */
public interface IResourceNameIndex extends IIndex<ResourceNameIndexChange> {

	boolean hasName(INode resource);

	/** @return the simple name, or null if the resource has none */
	@CheckForNull
	String getSimpleName(INode resource);

	/** @return namespace and simple name joined by the separator */
	String getFullName(PackagedResource resource, char separator);

	/** @return the package name and the names of the owners, joined by the separator */
	String getNamespace(PackagedResource resource, char separator);

	/** @return true if {@link #getBySimpleName(String)} is fast */
	boolean supportsFastReverseLookup();

	IUnOrderedSet<INode> getBySimpleName(String simpleName);

	Iterable<INode> getAllNamedResources();

	/** @return true if listeners must hear of every index replacement */
	boolean forceIndexChangeNotification();

	/** @return true if the index always matches the model */
	boolean isAlwaysInSync();

	@Override
	Class<IResourceNameIndex> getIndexInterface();
}
