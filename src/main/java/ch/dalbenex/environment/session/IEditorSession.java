package ch.dalbenex.environment.session;

import ch.dalbenex.core.job.IWriteJobExecutor;
import ch.dalbenex.core.job.WriteJob;

import net.jcip.annotations.ThreadSafe;

/**
 * IWriteSession for the editors.
 */
@ThreadSafe
public interface IEditorSession extends IWriteJobExecutor, IGuiWriteSession
{

   /**
    * Execute a write job.
    * 
    * @param job
    *           the job to be executed
    * @param mergeUndoHistory
    *           whether the change is merged into the last undo operation
    * @return the result of the job
    */
   <T> T execute(WriteJob<T> job, boolean mergeUndoHistory);
}
