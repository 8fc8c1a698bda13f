/*
 * Preference page with one integer field, the revalidation delay in milliseconds, stored in the
 * environment plugin's preference store.
 */
package ch.dalbenex.environment.preferences;

import ch.dalbenex.environment.EnvironmentPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class ValidatorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ValidatorPreferencePage() {
		super(FLAT);
		setPreferenceStore(EnvironmentPlugin.getDefault().getPreferenceStore());
		setDescription("Set dalbenex validator preferences.");
	}

	@Override
	public void createFieldEditors() {
		final IntegerFieldEditor delayTime = new IntegerFieldEditor(PreferenceConstants.P_REVALIDATION_DELAY_TIME, "Revalidation &Delay (ms)", getFieldEditorParent());
		addField(delayTime);
	}

	@Override
	public void init(final IWorkbench workbench) {
	}
}
