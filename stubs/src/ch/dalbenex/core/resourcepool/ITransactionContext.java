/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: the running transaction of a pool. */
package ch.dalbenex.core.resourcepool;

/**
 * The transaction running in a pool (see {@link IModifiableResourcePool#getCurrentTransactionContextOrNull()}). A
 * notification dispatcher created during a transaction uses it to recognise the notifications of that transaction.
 * The pool implementation defines the content.
 */
public interface ITransactionContext {
	// identity only
}
