/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: runs read jobs. */
package ch.dalbenex.core.job;

import javax.annotation.CheckForNull;

/**
 * Runs read jobs on one consistent state of the model: the job gets an {@link ch.dalbenex.core.select.ISelectable}
 * view of it (see {@link ReadJobNonNull#executeOn(ch.dalbenex.core.select.ISelectable)}).
 */
public interface IReadJobExecutor {

	<T> T execute(ReadJobNonNull<T> job);

	@CheckForNull
	<T> T execute(ReadJobCheckForNull<T> job);
}
