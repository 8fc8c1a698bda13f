/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the address of a property. */
package ch.dalbenex.core;

/**
 * A property of a subject in a package: the statements of that subject with that predicate. A value.
 */
public final class SubjectPredicate {

	private final Package fPackage;
	private final INode fSubject;
	private final INode fPredicate;

	public SubjectPredicate(Package pkg, INode subject, INode predicate) {
		if (pkg == null || subject == null || predicate == null) {
			throw new IllegalArgumentException("A subject predicate needs a package, a subject and a predicate");
		}
		fPackage = pkg;
		fSubject = subject;
		fPredicate = predicate;
	}

	public SubjectPredicate(PackagedResource subject, INode predicate) {
		this(subject.getPackage(), subject.getResource(), predicate);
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

	public PackagedResource getPackagedSubject() {
		return new PackagedResource(fPackage, fSubject);
	}

	@Override
	public int hashCode() {
		return (fPackage.hashCode() * 31 + fSubject.hashCode()) * 31 + fPredicate.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SubjectPredicate)) {
			return false;
		}
		SubjectPredicate other = (SubjectPredicate) obj;
		return fSubject.equals(other.fSubject) && fPredicate.equals(other.fPredicate) && fPackage.equals(other.fPackage);
	}

	@Override
	public String toString() {
		return fSubject + "." + fPredicate + " in " + fPackage;
	}
}
