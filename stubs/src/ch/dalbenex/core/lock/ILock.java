/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a held lock. */
package ch.dalbenex.core.lock;

/** A lock that is held; release it once. */
public interface ILock {

	void release();
}
