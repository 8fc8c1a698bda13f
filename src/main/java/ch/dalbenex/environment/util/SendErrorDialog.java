/*
 * Shows a title-area dialog whose fields start from the IDialogModel and write back to it on every
 * change, so the caller reads the user's answers from the model, not from the widgets. The two
 * buttons keep the standard OK and Cancel ids, relabelled as send and don't send, so the caller
 * learns the choice from the return code of open(). The read-only details pane shows the text that
 * ErrorReporter.appendErrorInfo renders from the model's error info provider.
 */
package ch.dalbenex.environment.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks the user whether an error report is to be sent, and lets him add his e-mail address, a description and
 * his consents. Every input is written to the {@link IDialogModel} as soon as it changes, so the model also
 * holds "hide for this session" when the dialog is cancelled.
 */
public class SendErrorDialog extends TitleAreaDialog {

	/**
	 * The dialog reads each getter once while building its area, and calls a setter on each edit
	 * or toggle; a null mail address or description is shown as empty text.
	 */
	public interface IDialogModel {

		void setMailAddress(String address);

		String getMailAddress();

		void setErrorDescription(String description);

		String getErrorDescription();

		void setSubscribeToNewsletter(boolean enabled);

		boolean isSubscribeToNewsletter();

		void setHideForThisSession(boolean enabled);

		boolean isHideForThisSession();

		void setContactAllowed(boolean enabled);

		boolean isContactAllowed();

		ErrorReporter.IErrorInfoProvider getErrorInfoProvider();
	}

	private final IDialogModel	fModel;

	public SendErrorDialog(final Shell parentShell, final IDialogModel model) {
		super(parentShell);
		fModel = model;
		// RESIZE is added because the description and details fields use FILL_BOTH and so grow
		// with the shell.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Dalbenex Error");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitle("An error has occurred");
		setMessage("Please help to improve Dalbenex by sending an error report. It contains the error details shown below.");

		final Composite area = (Composite) super.createDialogArea(parent);
		final Composite composite = new Composite(area, SWT.NONE);
		// Two columns: labels on the left and text fields on the right, while the check boxes and
		// the details span both columns.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		new Label(composite, SWT.NONE).setText("E-mail address:");
		final Text mailText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		mailText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// nonNull is needed because SWT's Text.setText rejects null.
		mailText.setText(nonNull(fModel.getMailAddress()));
		// The modify listener is added after the initial setText, so seeding the field does not
		// echo the same value back into the model.
		mailText.addModifyListener(e -> fModel.setMailAddress(mailText.getText()));

		final Label descriptionLabel = new Label(composite, SWT.NONE);
		descriptionLabel.setText("What were you doing?");
		descriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		final Text descriptionText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		final GridData descriptionData = new GridData(GridData.FILL_BOTH);
		// The height is four text lines, converted with the dialog font so it follows the font
		// size.
		descriptionData.heightHint = convertHeightInCharsToPixels(4);
		descriptionText.setLayoutData(descriptionData);
		descriptionText.setText(nonNull(fModel.getErrorDescription()));
		descriptionText.addModifyListener(e -> fModel.setErrorDescription(descriptionText.getText()));

		// Each check box writes its state on selection instead of being read on OK, so a choice
		// made before Cancel still reaches the model.
		final Button newsletterButton = createCheckBox(composite, "Subscribe to the Dalbenex newsletter", fModel.isSubscribeToNewsletter());
		newsletterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				fModel.setSubscribeToNewsletter(newsletterButton.getSelection());
			}
		});
		final Button contactButton = createCheckBox(composite, "You may contact me about this error", fModel.isContactAllowed());
		contactButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				fModel.setContactAllowed(contactButton.getSelection());
			}
		});
		final Button hideButton = createCheckBox(composite, "Do not ask again until Eclipse is restarted", fModel.isHideForThisSession());
		hideButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				fModel.setHideForThisSession(hideButton.getSelection());
			}
		});

		final Label detailsLabel = new Label(composite, SWT.NONE);
		detailsLabel.setText("Error details:");
		detailsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		final Text detailsText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		final GridData detailsData = new GridData(GridData.FILL_BOTH);
		detailsData.horizontalSpan = 2;
		// The initial size hint is 12 lines by 80 characters; H_SCROLL lets longer trace lines
		// scroll instead of wrapping.
		detailsData.heightHint = convertHeightInCharsToPixels(12);
		detailsData.widthHint = convertWidthInCharsToPixels(80);
		detailsText.setLayoutData(detailsData);
		// The details are rendered into a fresh StringBuilder once, when the area is built; later
		// changes in the provider are not shown.
		detailsText.setText(ErrorReporter.appendErrorInfo(new StringBuilder(), fModel.getErrorInfoProvider().getDetails()).toString());

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// OK is the default button, so okPressed and its return code are kept and only the label
		// changes.
		createButton(parent, IDialogConstants.OK_ID, "Send", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Don't Send", false);
	}

	private static Button createCheckBox(final Composite parent, final String text, final boolean selected) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return button;
	}

	private static String nonNull(final String text) {
		return text == null ? "" : text;
	}
}
