/*
 * Shows a wizard page listing projects in a checkbox table, where the user ticks the ones to
 * migrate. The table viewer is built in createControl, so updateProjects and getSelectedProjects
 * may only be called after that. updateProjects supplies both the rows and the list that Select
 * All checks. Every change to the checked set ends in updatePageComplete. Ticking a row that is
 * part of the current multi-selection applies the same state to every selected row.
 */
package ch.dalbenex.environment.migration;

import ch.dalbenex.environment.navigator.ProjectLabelProvider;
import ch.dalbenex.platform.preference.AsPreferences;
import ch.dalbenex.ui.widget.viewer.ListContentProvider;
import ch.dalbenex.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ChooseProjectsPage extends WizardPage {

	/**
	 * Null until createControl builds the table; every method that dereferences it assumes the
	 * page control already exists.
	 */
	@Nullable
	private CheckboxTableViewer fTableViewer;

	/**
	 * Rows that Select All checks; it starts empty, so the button checks nothing until
	 * updateProjects has been called.
	 */
	private List<IProject> fAllProjects;

	public ChooseProjectsPage() {
		super("Migrate Dalbenex Projects");
		fTableViewer = null;
		fAllProjects = Collections.emptyList();

		setTitle("Migrate Dalbenex Projects");
		setDescription("Migrate project to the dalbenex format " + AsPreferences.CURRENT_VERSION + '.');
	}

	@Override
	public void createControl(final Composite parent) {
		initializeDialogUnits(parent);

		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		final GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		createProjectList(composite);
		createSelectAllButton(composite);

		setControl(composite);
		// Completeness is computed once the viewer exists; with no input nothing is checked, so
		// the page starts incomplete.
		updatePageComplete();
		setErrorMessage(null);
	}

	private void createSelectAllButton(final Composite composite) {
		final Button button = new Button(composite, SWT.PUSH);
		button.setText("Select All");
		button.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Checks every element of the stored project list; with an empty list the checked
				// set is unchanged.
				fTableViewer.setCheckedElements(fAllProjects.toArray());
				updatePageComplete();
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});
	}

	private void createProjectList(final Composite parent) {
		final Label description = new Label(parent, SWT.WRAP);
		description
				.setText("In your workspace, the following projects have been detected which were created with an old version of dalbenex. These projects need to be migrated to the newest dalbenex format in order to use the full set of new features.");
		description.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		description.setFont(parent.getFont());

		final Label projectLabel = new Label(parent, SWT.NONE);
		projectLabel.setText("Select the projects to migrate:");
		projectLabel.setFont(parent.getFont());

		// MULTI lets several rows be selected at once, which the check listener below relies on;
		// CHECK gives each row a checkbox.
		final Table table = new Table(parent, SWT.MULTI | SWT.CHECK);
		final TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setWidth(400);

		fTableViewer = new CheckboxTableViewer(table);
		fTableViewer.setContentProvider(new ListContentProvider());
		table.pack();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		fTableViewer.setLabelProvider(new ProjectLabelProvider());
		fTableViewer.setSorter(new ViewerSorter());

		// Checking a selected row applies the same check state to all selected rows
		fTableViewer.addCheckStateListener(new ICheckStateListener() {
			// Set while the loop below changes check states, so any nested notification that
			// arrives during that loop returns early instead of spreading again.
			private boolean fUpdating = false;

			@Override
			public void checkStateChanged(final CheckStateChangedEvent event) {
				if (fUpdating) {
					return;
				}

				final Object[] selectedElements = getSelectedElements();
				// Only a row that is itself selected propagates; e.g. with A and B selected,
				// ticking B also ticks A, while ticking an unselected C changes C alone.
				if (Arrays.asList(selectedElements).contains(event.getElement())) {
					try {
						fUpdating = true;
						final boolean check = event.getChecked();
						for (final Object obj: selectedElements) {
							fTableViewer.setChecked(obj, check);
						}
					} finally {
						fUpdating = false;
					}
				}

				updatePageComplete();
			}

			private Object[] getSelectedElements() {
				// When castOrNull yields null an empty array is returned, so no row matches and
				// nothing propagates.
				final IStructuredSelection selection = ObjectUtil.castOrNull(fTableViewer.getSelection(),
						IStructuredSelection.class);
				if (selection == null) {
					return new Object[0];
				}
				return selection.toArray();
			}
		});
	}

	private void updatePageComplete() {
		// The page counts as complete only while one or more rows are checked, which is what lets
		// the wizard finish.
		setPageComplete(fTableViewer.getCheckedElements().length > 0);
	}

	public void updateProjects(final List<IProject> projects) {
		// Keeps the list itself for Select All and makes it the viewer input; requires
		// createControl to have run.
		fAllProjects = projects;
		fTableViewer.setInput(projects);
		updatePageComplete();
	}

	public List<IProject> getSelectedProjects() {
		final Object[] selection = fTableViewer.getCheckedElements();
		final List<IProject> result = new ArrayList<IProject>();
		for (final Object element: selection) {
			// Any checked element that is not an IProject is skipped; the result is a new list,
			// empty when nothing is checked.
			final IProject project = ObjectUtil.castOrNull(element, IProject.class);
			if (project != null) {
				result.add(project);
			}
		}
		return result;
	}
}
