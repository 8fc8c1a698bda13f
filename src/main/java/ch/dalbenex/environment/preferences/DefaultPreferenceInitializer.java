/*
 * Registers the plugin-wide default for the revalidation delay preference, which
 * PreferenceConstants.getRevalidationDelay reads.
 */
package ch.dalbenex.environment.preferences;

import ch.dalbenex.environment.EnvironmentPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class DefaultPreferenceInitializer extends AbstractPreferenceInitializer {

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
   */
  public void initializeDefaultPreferences() {
    IPreferenceStore store = EnvironmentPlugin.getDefault().getPreferenceStore();
    // The default is stored as a string and getInt parses it, giving 300 while no user value
    // overrides it.
    store.setDefault(PreferenceConstants.P_REVALIDATION_DELAY_TIME, "300");
  }
}
