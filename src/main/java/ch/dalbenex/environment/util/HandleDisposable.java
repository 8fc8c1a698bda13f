/*
 * Removes the wrapped listener handle when disposed, either through a direct dispose call or when
 * a widget it listens to is disposed.
 */
package ch.dalbenex.environment.util;

import ch.dalbenex.util.listener.IListenerHandle;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.services.IDisposable;

public class HandleDisposable implements IDisposable, DisposeListener {
	private final IListenerHandle fHandle;

	public HandleDisposable(final IListenerHandle handle) {
		fHandle = handle;
	}

	@Override
	public void dispose() {
		fHandle.remove();
	}

	@Override
	public void widgetDisposed(final DisposeEvent e) {
		dispose();
	}
}
