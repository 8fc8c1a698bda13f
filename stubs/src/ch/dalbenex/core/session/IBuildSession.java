/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: a read session for a build. */
package ch.dalbenex.core.session;

import ch.dalbenex.core.job.IReadJobExecutor;

/** Reads the state of one scope during a build. */
public interface IBuildSession extends IReadJobExecutor {

	void dispose();
}
