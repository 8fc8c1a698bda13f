package ch.dalbenex.environment.action.navigator;

import ch.dalbenex.ui.widget.viewer.JFaceTaggedContentProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * A modified filter selection action that filters a
 * {@linkplain JFaceTaggedContentProvider tagged content provider}.
 * <p>
 * <b>Note:</b> The content filter's methods
 * {@link ITaggedContentProvider#beginUpdate(boolean, Object) beginUpdate(true, true)} and
 * {@link ITaggedContentProvider#endUpdate() endUpdate()} must not be invoked because the action
 * handles the update. Instead, the method
 * {@link ITaggedContentProvider#setElements(Object, Object...) setElements(true, ...)} must be used
 * to initialize the filter provider before the action is invoked.
 * </p>
 */
@Deprecated
public class ASFilterSelectionAction extends Action {
	
	private Shell fShell;
	
	private String fFilterDialogTitle;
	
	private String fFilterDialogSelectMessage;
	
	private JFaceTaggedContentProvider<Boolean, Object> fFilterContentProvider;
	
	/**
	 * Uses a default dialog title and a default message that states that matching files are
	 * hidden.
	 */
	public ASFilterSelectionAction(final Shell shell, final String label,
			final JFaceTaggedContentProvider<Boolean, Object> filterContentProvider) {
		this(shell, label, "Filters", "Select the &filters to apply (matching files will be hidden):",
				filterContentProvider);
	}
	
	public ASFilterSelectionAction(final Shell shell, final String label, final String dialogTitle,
			final String selectMessage, final JFaceTaggedContentProvider<Boolean, Object> filterContentProvider) {
		super(label);
		fShell = shell;
		fFilterDialogTitle = dialogTitle;
		fFilterDialogSelectMessage = selectMessage;
		fFilterContentProvider = filterContentProvider;
	}
	
	/**
	 * The dialog starts with the elements tagged TRUE already checked. Only OK writes back: the
	 * checked results are tagged TRUE and the rest FALSE. Cancel leaves the filters unchanged.
	 */
	@Override
	public void run() {
		final SelectionDialog dialog = new ListSelectionDialog(fShell, fShell, fFilterContentProvider,
				new LabelProvider(), fFilterDialogSelectMessage);
		dialog.setTitle(fFilterDialogTitle);
		dialog.setInitialSelections(fFilterContentProvider.getElements(void.class, Boolean.TRUE));
		dialog.open();
		if (dialog.getReturnCode() == Window.OK) {
			final Object[] results = dialog.getResult();
			// A copy of the dialog's result array is passed, so the provider never shares it.
			fFilterContentProvider.setElements(Boolean.TRUE, results.clone(), Boolean.FALSE);
		}
	}
	
}
