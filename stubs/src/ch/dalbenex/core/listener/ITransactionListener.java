/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: hears of transaction boundaries. */
package ch.dalbenex.core.listener;

/** Called around the notifications of each committed transaction. */
public interface ITransactionListener {

	void transactionBegin();

	void transactionEnd();
}
