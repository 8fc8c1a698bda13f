/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: decides about failed file operations. */
package ch.dalbenex.core.resourcestore;

import java.io.IOException;

public interface IExceptionHandler {

	/** What to do about a failed file operation. */
	enum Resolution {
		/** Try the operation again. */
		RETRY,
		/** Give the operation up. */
		IGNORE
	}

	Resolution handleException(IOException exception);
}
