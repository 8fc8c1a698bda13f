/* Stand-in for the maker's library ch.dalbenex.util, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.util.run;

/**
 * Stands for work that is not known yet: {@link #join()} waits until {@link #set(IJoinable)} names it, then
 * joins it.
 */
public class JoinableProxy implements IJoinable {

	private IJoinable fTarget;

	public JoinableProxy() {
	}

	public synchronized void set(IJoinable target) {
		fTarget = target;
		notifyAll();
	}

	@Override
	public void join() {
		IJoinable target;
		synchronized (this) {
			boolean interrupted = false;
			while (fTarget == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			target = fTarget;
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
		target.join();
	}
}
