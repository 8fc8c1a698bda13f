/*
 * Builds, inside the caller's group, a location combo with a browse button and a pair of radio
 * buttons choosing workspace or filesystem output, then turns the entered text into an output
 * folder. The remembered destinations and the last mode are read from the dialog settings during
 * construction and written back by saveLocation. create builds the widgets first and only then
 * installs listeners, so every listener can reach the buttons; edits and browse results ask the
 * hosting page to recheck completeness. getOutputLocation resolves the text as a workspace
 * container path or as an existing directory, and validate turns a null result into a message.
 */
package ch.dalbenex.environment.wizard;

import ch.dalbenex.environment.resourcescope.file.AsFolder;
import ch.dalbenex.environment.util.IHostingPage;
import ch.dalbenex.util.file.FolderAdapter;
import ch.dalbenex.util.file.IAsFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class OutputLocationSelection {

    private static final String LAST_DESTINATIONS_KEY = "LastDestinations"; //$NON-NLS-1$

    private static final String LAST_OUTPUTMODE_KEY = "LastOutputMode"; //$NON-NLS-1$

    private static final int SIZING_TEXT_FIELD_WIDTH = 250;

	/**
	 * Upper bound on the history kept by saveLocation; storing a ninth distinct entry drops the
	 * oldest.
	 */
	private static final int MAX_REMEMBER_DESTINATIONS = 8;

	private final IHostingPage fPage;
	private final IDialogSettings fSettings;

	private final Combo fOutputLocationField;
	private final Button fOutputLocationBrowseButton;

	private Button fOutputToWorkspace;
	private Button fOutputToFileSystem;

	/**
	 * Value last given to setOutputLocation; stays null until that method is called.
	 */
	@CheckForNull
	private String fInitialOutputLocation;
	/**
	 * Starts as the remembered mode and is replaced by setOutputLocation; the radio buttons take
	 * their initial state from it.
	 */
	private boolean fInitialIsWorkspaceLocation;

	/**
	 * Listeners are installed only after the constructor has created every widget, because
	 * installListeners uses both radio buttons and the combo.
	 */
	public static OutputLocationSelection create(Group projectGroup, IDialogSettings settings, IHostingPage page) {
		OutputLocationSelection result = new OutputLocationSelection(projectGroup, settings, page);
		result.installListeners();
		return result;
	}

	/**
	 * Children are added in this order: label, combo, browse button, then a blank label and a
	 * radio row spanning two columns, so the group's layout places them in that sequence.
	 */
	protected OutputLocationSelection(Group projectGroup, IDialogSettings settings, IHostingPage page) {
		fPage = page;
		fSettings = settings;

		// Must run before createOutputTypeSelection, which sets the radio buttons from this value.
		fInitialIsWorkspaceLocation = getLastIsWorkspaceLocation();

		createLabel(projectGroup);
		fOutputLocationField= createLocationField(projectGroup);
		fOutputLocationBrowseButton = createLocationBrowseButton(projectGroup);
		createOutputTypeSelection(projectGroup);
	}

	private static Button createLocationBrowseButton(Composite projectGroup) {
		Button result = new Button(projectGroup, SWT.PUSH);
		result.setText("Browse...");
		result.setFont(projectGroup.getFont());
		return result;
	}

	protected void installListeners() {
		fOutputLocationBrowseButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				handleLocationBrowseButtonPressed();
			}
		});

        this. fOutputLocationField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				fPage.updatePageComplete();
			}
		});

		// SWT notifies both the newly selected radio and the one being deselected, so any mode
		// change clears the text; a path typed for one mode is resolved differently in the other.
		// Clearing also fires the modify listener, which rechecks the page.
		SelectionListener outputLocationSelectionListener= new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				fOutputLocationField.setText("");
			}
		};
        fOutputToWorkspace.addSelectionListener(outputLocationSelectionListener);
        fOutputToFileSystem.addSelectionListener(outputLocationSelectionListener);

	}

	private Combo createLocationField(Composite projectGroup) {
        Combo result = new Combo(projectGroup, SWT.BORDER);

		GridData data= new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint= SIZING_TEXT_FIELD_WIDTH;
		result.setLayoutData(data);
		result.setFont(projectGroup.getFont());

		// History is stored oldest first, because saveLocation appends the newest entry at the
		// end.
		for (String location : getLastDestinations()) {
			result.add(location);
		}

		// Selecting the last item shows the most recent destination; for example, with three saved
		// entries, index 2 is selected. An empty history leaves the field blank.
		if (result.getItemCount() > 0) {
            result.select(result.getItemCount() - 1);
		}
		if (fOutputLocationField != null) {
            fOutputLocationField.setText(fInitialOutputLocation);
		}
		return result;
	}

	private static Label createLabel(Composite projectGroup) {
        Label result = createDummyLabel(projectGroup);
        result.setText("Location");
        result.setFont(projectGroup.getFont());
        return result;
	}

	public Button getOutputLocationBrowseButton() {
        return fOutputLocationBrowseButton;
	}

	/**
	 * Arrays.asList gives a fixed-size list, which is why saveLocation copies the result into an
	 * ArrayList before changing it.
	 */
	private List<String> getLastDestinations() {
		String[] lastDestinations = fSettings.getArray(LAST_DESTINATIONS_KEY);
		if (lastDestinations == null) {
			return Collections.emptyList();
		} else {
			return Arrays.asList(lastDestinations);
		}
	}

	/**
	 * Moves the current location to the end of the history and trims from the front. Example: with
	 * 8 stored entries and a new path the list grows to 9 and index 0 is removed, leaving 8; a
	 * path already present is removed and re-added, so the size is unchanged. The mode is stored
	 * as "true" or "false".
	 */
	public void saveLocation() {
	    List<String> lastDestinations = new ArrayList<String>(getLastDestinations());
		lastDestinations.remove(getLocation());
		lastDestinations.add(getLocation());
		if (lastDestinations.size() > MAX_REMEMBER_DESTINATIONS) {
			lastDestinations.remove(0);
		}
		fSettings.put(LAST_DESTINATIONS_KEY, lastDestinations.toArray(new String[lastDestinations.size()]));

		fSettings.put(LAST_OUTPUTMODE_KEY, Boolean.toString(isWorkspaceLocation()));

	}

	private void createOutputTypeSelection(Composite projectGroup) {
		createDummyLabel(projectGroup);

		Composite outputType = new Composite(projectGroup, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		outputType.setLayoutData(gridData);
		outputType.setLayout(new RowLayout());

		this.fOutputToWorkspace = new Button(outputType, SWT.RADIO);
		fOutputToWorkspace.setText("in workspace");

		this.fOutputToFileSystem = new Button(outputType, SWT.RADIO);
		fOutputToFileSystem.setText("in filesystem");

        this.fOutputToWorkspace.setSelection(fInitialIsWorkspaceLocation);
        this.fOutputToFileSystem.setSelection(!fInitialIsWorkspaceLocation);
	}

	private static Label createDummyLabel(Composite projectGroup) {
		return new Label(projectGroup, SWT.NONE);
	}

	/**
	 * A missing key defaults to workspace; any stored value that Boolean.valueOf does not read as
	 * true, meaning anything but "true" in any case, selects the filesystem.
	 */
	private boolean getLastIsWorkspaceLocation() {
	    String outputModeOrNull = fSettings.get(LAST_OUTPUTMODE_KEY);
        if ((null != outputModeOrNull) && (!Boolean.valueOf(outputModeOrNull))) {
            return false;
        }
        return true;
    }


    /**
     * The dialog shown depends on the current radio; the page is rechecked whether or not a
     * directory was chosen.
     */
    private void handleLocationBrowseButtonPressed() {
        if (fOutputToWorkspace.getSelection()) {
            browseWorkspace();
        } else {
            browseFileSystem();
        }
        fPage.updatePageComplete();
    }

    private void browseWorkspace() {
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(fOutputLocationField.getShell(), new WorkbenchLabelProvider(),
                new WorkbenchContentProvider());
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        // The filter lets only containers be picked, which the cast below relies on.
        dialog.addFilter(ContainersOnlyViewerFilter.INSTANCE);
        dialog.setMessage("Select a directory");
        if (dialog.open() == Window.CANCEL) {
            return;
        }
        IContainer selectedDirectory = (IContainer) dialog.getFirstResult();
        // The portable form is the one getWorkspaceContainer parses back with
        // Path.fromPortableString.
        fOutputLocationField.setText(selectedDirectory.getFullPath().toPortableString());
    }

    private void browseFileSystem() {
        DirectoryDialog dialog = new DirectoryDialog(fOutputLocationField.getShell());
        dialog.setMessage("Select a directory");
        String selectedDirectory = dialog.open();
        // DirectoryDialog.open returns null when the user cancels, leaving the field unchanged.
        if (selectedDirectory != null) {
            fOutputLocationField.setText(selectedDirectory);
        }
    }

    /**
     * Trimmed text; the same value is stored in the history, resolved to a folder and quoted in
     * the validation message.
     */
    public String getLocation() {
	    return fOutputLocationField.getText().trim();
	}

	/**
	 * Returns null when, in workspace mode, the path does not name an existing container, or, in
	 * filesystem mode, no directory exists at the path; a relative filesystem path is resolved
	 * against the process working directory.
	 */
	@CheckForNull
    public IAsFolder getOutputLocation() {
		if (isWorkspaceLocation()) {
			IContainer container = getWorkspaceContainer();
			if (container != null) {
				return new AsFolder(container);
			}
		} else {
		    File folder = new File(getLocation());
	        if (folder.exists() && folder.isDirectory()) {
	            return new FolderAdapter(folder);
	        }
		}
	    return null;
	}

	@CheckForNull
	public String validate() {
		if (getOutputLocation() == null) {
			return "Path " + getLocation() + " does not exist";
		}
		return null;
	}

    @CheckForNull
	private IContainer getWorkspaceContainer() {
		IPath path = Path.fromPortableString(getLocation());
		IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		// Empty text gives an empty path, which findMember resolves to the workspace root itself;
		// the isEmpty check rejects that, so a blank field is invalid in workspace mode.
		if (member != null && member instanceof IContainer && member.exists() && !path.isEmpty()) {
			return (IContainer) member;
		}
		return null;
	}

    public boolean isWorkspaceLocation() {
	    return fOutputToWorkspace.getSelection();
	}

	/**
	 * May be called before or after the widgets exist; the values are always stored and applied
	 * only to widgets already created. Setting the selection in code sends no SWT selection event,
	 * so the radio listener does not clear the text just set, while setText does fire the modify
	 * listener once it is installed.
	 */
	public void setOutputLocation(String outputLocation, boolean isWorkspaceLocation) {
	    fInitialOutputLocation = outputLocation;
	    fInitialIsWorkspaceLocation = isWorkspaceLocation;

        if (fOutputLocationField != null) {
            fOutputLocationField.setText(outputLocation);
        }

        if (fOutputToWorkspace != null) {
            fOutputToWorkspace.setSelection(isWorkspaceLocation);
            fOutputToFileSystem.setSelection(!isWorkspaceLocation);
        }
    }
}
