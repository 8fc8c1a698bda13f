/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the kind of a statement. */
package ch.dalbenex.core;

/** OWN: the object is aggregated (owned) by the subject; USE: a plain reference or attribute. */
public enum Relationship {
	OWN, USE
}
