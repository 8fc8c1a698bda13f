/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.util;

import ch.dalbenex.util.ICancelStatus;

import org.eclipse.core.runtime.IProgressMonitor;

/** Cancelled when the progress monitor is. */
public class ProgressMonitorCancelStatus implements ICancelStatus {

	private final IProgressMonitor fMonitor;

	public ProgressMonitorCancelStatus(IProgressMonitor monitor) {
		fMonitor = monitor;
	}

	@Override
	public boolean isCancelled() {
		return fMonitor.isCanceled();
	}
}
