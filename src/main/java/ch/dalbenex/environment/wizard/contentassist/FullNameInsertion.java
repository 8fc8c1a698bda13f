/*
 * Content insertion that turns a packaged resource into its full name, looked up through the read
 * executor given at construction.
 */
package ch.dalbenex.environment.wizard.contentassist;

import ch.dalbenex.core.PackagedResource;
import ch.dalbenex.core.job.IReadJobExecutor;
import ch.dalbenex.core.job.Select;

public class FullNameInsertion implements IContentInsertion {

    private final IReadJobExecutor fReadExecutor;

    public FullNameInsertion(IReadJobExecutor readExecutor) {
        fReadExecutor = readExecutor;
    }

    @Override
    public String convert(PackagedResource from) {
        return Select.fullName(fReadExecutor, from);
    }

}
