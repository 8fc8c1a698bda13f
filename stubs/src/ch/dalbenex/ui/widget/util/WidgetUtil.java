/* Stand-in for the maker's library ch.dalbenex.ui, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.ui.widget.util;

import ch.dalbenex.util.Assert;
import ch.dalbenex.util.ResultRunnable;

import javax.annotation.CheckForNull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Display-thread and workbench helpers. SWT widgets and graphics are used on the display thread only:
 * {@link #displayExecSync(Display, Runnable)} runs there (at once when called there), {@link #displayExecAsync(Display, Runnable)}
 * queues for it. Workbench and display come from a context, per thread replaceable by {@link #setContext(IWidgetUtilContext)}
 * (tests); the default context is the running workbench.
 */
public final class WidgetUtil {

	/** Where the workbench and the display come from. */
	public interface IWidgetUtilContext {

		boolean isWorkbenchRunning();

		IWorkbench getWorkbench();

		Display getDefaultDisplay();
	}

	/** The context of the running workbench; without a workbench the display is SWT's default display. */
	public static final IWidgetUtilContext sDefaultContext = new IWidgetUtilContext() {

		@Override
		public boolean isWorkbenchRunning() {
			return PlatformUI.isWorkbenchRunning();
		}

		@Override
		public IWorkbench getWorkbench() {
			return PlatformUI.getWorkbench();
		}

		@Override
		public Display getDefaultDisplay() {
			if (PlatformUI.isWorkbenchRunning()) {
				return PlatformUI.getWorkbench().getDisplay();
			}
			return Display.getDefault();
		}
	};

	/** Whether the workbench was running when this class was loaded. */
	public static final boolean IS_WORKBENCH_RUNNING = PlatformUI.isWorkbenchRunning();

	private static final ThreadLocal<IWidgetUtilContext> sContext = new ThreadLocal<>();

	private WidgetUtil() {
	}

	/** Replaces the context for the current thread; null: the default context again. */
	public static void setContext(@CheckForNull IWidgetUtilContext context) {
		if (context == null) {
			sContext.remove();
		} else {
			sContext.set(context);
		}
	}

	private static IWidgetUtilContext getContext() {
		IWidgetUtilContext context = sContext.get();
		return context == null ? sDefaultContext : context;
	}

	public static Display getDefaultDisplay() {
		return getContext().getDefaultDisplay();
	}

	public static IWorkbench getWorkbench() {
		return getContext().getWorkbench();
	}

	/** @return the shell of the active workbench window, else the active shell of the display (may be null) */
	@CheckForNull
	public static Shell getShell() {
		if (getContext().isWorkbenchRunning()) {
			return getShell(getWorkbench());
		}
		final Display display = getDefaultDisplay();
		return displayExecSync(display, new ResultRunnable<Shell>() {
			@Override
			protected Shell resultRun() {
				return display.getActiveShell();
			}
		});
	}

	/** @return the shell of the active window of the workbench, else the active shell of its display (may be null) */
	@CheckForNull
	public static Shell getShell(final IWorkbench workbench) {
		return displayExecSync(workbench.getDisplay(), new ResultRunnable<Shell>() {
			@Override
			protected Shell resultRun() {
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window != null && window.getShell() != null) {
					return window.getShell();
				}
				return workbench.getDisplay().getActiveShell();
			}
		});
	}

	public static boolean isInDisplayThread() {
		return isInDisplayThread(getDefaultDisplay());
	}

	public static boolean isInDisplayThread(Display display) {
		return !display.isDisposed() && display.getThread() == Thread.currentThread();
	}

	public static void assertInUIThread(Display display) {
		Assert.assertTrue("Not called in the display thread (" + Thread.currentThread().getName() + ")",
				isInDisplayThread(display));
	}

	/** Queues the runnable for the display thread; nothing happens if the display is disposed. */
	public static void displayExecAsync(Display display, Runnable runnable) {
		if (!display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	/**
	 * Runs the runnable on the display thread and waits for it: at once if called on the display thread. Nothing
	 * happens if the display is disposed.
	 */
	public static void displayExecSync(Display display, Runnable runnable) {
		if (isInDisplayThread(display)) {
			runnable.run();
		} else if (!display.isDisposed()) {
			display.syncExec(runnable);
		}
	}

	/** Like {@link #displayExecSync(Display, Runnable)}; @return the result of the runnable */
	public static <T> T displayExecSync(Display display, ResultRunnable<T> runnable) {
		displayExecSync(display, (Runnable) runnable);
		return runnable.getResult();
	}

	/**
	 * Opens a message dialog on the display thread and waits for it.
	 * 
	 * @param kind
	 *           the kind of {@link MessageDialog}, e.g. {@link MessageDialog#QUESTION}
	 * @return true if the user chose OK or Yes
	 */
	public static boolean showMessage(final int kind, final String title, final String message) {
		return displayExecSync(getDefaultDisplay(), new ResultRunnable<Boolean>() {
			@Override
			protected Boolean resultRun() {
				return MessageDialog.open(kind, getShell(), title, message, SWT.NONE);
			}
		}).booleanValue();
	}

	/**
	 * Asks a yes/no question on the display thread and waits for the answer.
	 * 
	 * @param iconType
	 *           the image of the dialog, e.g. {@link MessageDialog#QUESTION} or {@link MessageDialog#WARNING}
	 * @return true if the user chose Yes
	 */
	public static boolean showQuestion(@CheckForNull final Shell shell, final String title, final String message,
			final int iconType) {
		return displayExecSync(getDefaultDisplay(), new ResultRunnable<Boolean>() {
			@Override
			protected Boolean resultRun() {
				MessageDialog dialog = new MessageDialog(shell, title, null, message, iconType, 0, IDialogConstants.YES_LABEL,
						IDialogConstants.NO_LABEL);
				return dialog.open() == 0;
			}
		}).booleanValue();
	}

	public static Font getSystemFont() {
		final Display display = getDefaultDisplay();
		return displayExecSync(display, new ResultRunnable<Font>() {
			@Override
			protected Font resultRun() {
				return display.getSystemFont();
			}
		});
	}

	/** @param colorId an SWT colour constant, e.g. {@link SWT#COLOR_RED} */
	public static Color getSystemColor(final int colorId) {
		final Display display = getDefaultDisplay();
		return displayExecSync(display, new ResultRunnable<Color>() {
			@Override
			protected Color resultRun() {
				return display.getSystemColor(colorId);
			}
		});
	}
}
