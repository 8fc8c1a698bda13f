/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the single data item of the model. */
package ch.dalbenex.core;

import ch.dalbenex.core.id.INodeId;

/**
 * A statement of a package: subject, predicate, object and whether the subject owns the object (OWN) or only uses it
 * (USE). Statements are identified by their id: two statements are equal when their ids are equal (a modified
 * statement keeps its id).
 */
public final class Statement extends AbstractIdentified implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final INodeId fId;
	private final Package fPackage;
	private final INode fSubject;
	private final INode fPredicate;
	private final INode fObject;
	private final Relationship fRelationship;

	public Statement(INodeId id, Package pkg, INode subject, INode predicate, INode object, Relationship relationship) {
		if (id == null || pkg == null || subject == null || predicate == null || object == null || relationship == null) {
			throw new IllegalArgumentException("A statement needs id, package, subject, predicate, object and relationship");
		}
		fId = id;
		fPackage = pkg;
		fSubject = subject;
		fPredicate = predicate;
		fObject = object;
		fRelationship = relationship;
	}

	@Override
	public INodeId getId() {
		return fId;
	}

	public Package getPackage() {
		return fPackage;
	}

	public INode subject() {
		return fSubject;
	}

	public INode predicate() {
		return fPredicate;
	}

	public INode object() {
		return fObject;
	}

	/** @return true if the subject owns the object */
	public boolean isOwn() {
		return fRelationship == Relationship.OWN;
	}

	@Override
	public String toString() {
		return "(" + fSubject + ", " + fPredicate + ", " + fObject + ", " + fRelationship + ") in " + fPackage;
	}
}
