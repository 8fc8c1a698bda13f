/*
 * Preference page with one checkbox that reads and writes the always-clear-console flag in the
 * plugin's preference store. This is the same key that
 * PreferenceConstants.getGenerationAlwaysClearConsole returns.
 */
package ch.dalbenex.environment.preferences;

import ch.dalbenex.environment.EnvironmentPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class GeneratorPreferencePage extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage {

  public GeneratorPreferencePage() {
    super(GRID);
    // Field editors load and save through this store, so the checkbox works on the plugin's own
    // settings and init has nothing left to do.
    setPreferenceStore(EnvironmentPlugin.getDefault().getPreferenceStore());
    setDescription("Set dalbenex generator preferences.");
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
   */
  public void createFieldEditors() {
    BooleanFieldEditor clearConsoleConfigField;
    // The ampersand makes C the keyboard mnemonic of the checkbox label.
    clearConsoleConfigField = new BooleanFieldEditor(PreferenceConstants.P_GENERATION_ALWAYS_CLEAR_CONSOLE, "Always &Clear Console " +
    		"before Generate", getFieldEditorParent());
    addField(clearConsoleConfigField);
  }

  public void init(IWorkbench workbench) {
  }
}
