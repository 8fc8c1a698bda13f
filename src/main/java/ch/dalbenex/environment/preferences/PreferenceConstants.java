/*
 * Keys of the plugin's preferences, plus static accessors that read and write them in the plugin's
 * preference store.
 */
package ch.dalbenex.environment.preferences;

import ch.dalbenex.environment.EnvironmentPlugin;

/**
 * Constant definitions for plug-in preferences
 */
public final class PreferenceConstants {

  public static final String P_GENERATION_ALWAYS_CLEAR_CONSOLE = "p_always_clear_console";

  public static final String P_REVALIDATION_DELAY_TIME = "p_revalidation_delay_time";
  
  private PreferenceConstants() {
    // No usage allowed
  }
  
  public static void setGenerationAlwaysClearConsole(boolean value) {
    EnvironmentPlugin.getDefault().getPreferenceStore().setValue(PreferenceConstants.P_GENERATION_ALWAYS_CLEAR_CONSOLE, value);
  }

  public static boolean getGenerationAlwaysClearConsole() {
    return EnvironmentPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.P_GENERATION_ALWAYS_CLEAR_CONSOLE);
  }
  
  public static int getRevalidationDelay() {
    // contains is true when either a default or a user value exists, so -1 means the store knows
    // no value at all for the key. Once DefaultPreferenceInitializer has set the default, getInt
    // returns 300 unless a user value overrides it.
    if (!EnvironmentPlugin.getDefault().getPreferenceStore().contains(P_REVALIDATION_DELAY_TIME)) {
      return -1;
    }
    return EnvironmentPlugin.getDefault().getPreferenceStore().getInt(P_REVALIDATION_DELAY_TIME);
  }
}
