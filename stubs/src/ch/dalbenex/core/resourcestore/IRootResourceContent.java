/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the content of one root-resource file. */
package ch.dalbenex.core.resourcestore;

import ch.dalbenex.core.INode;
import ch.dalbenex.core.Package;
import ch.dalbenex.core.patch.IPatch;
import ch.dalbenex.core.set.IPredicateSet;
import ch.dalbenex.util.collection.IMap;

/**
 * The content of one root resource: the root and its owned resources (the own-closure) with their statements.
 */
public interface IRootResourceContent {

	Package getPackage();

	INode getRootResource();

	/** @return each subject of the content with its statements, grouped by predicate */
	IMap<INode, ? extends IPredicateSet> getStatementMap();

	/** @return the patch that creates the content: create the resources, then add the statements */
	IPatch createPatch();
}
