package ch.dalbenex.environment.util;

import ch.dalbenex.core.resourcestore.IRootResourceContent;

import javax.annotation.CheckForNull;

/**
 * Factory for {@link IRootResourceContent} based on an input.
 */
public interface IRootResourceContentFactory<I> {

    /**
     * Returns the root resource for a given input or <code>null</code> if no resource is found.
     */
    @CheckForNull
    IRootResourceContent createRootResourceContent(I input);

}
