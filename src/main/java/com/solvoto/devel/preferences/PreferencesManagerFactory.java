package com.solvoto.devel.preferences;

/**
 * Factory for creating an instance of the PreferencesManager.
 */
public class PreferencesManagerFactory {

    private static PreferencesManager sharedInstance = null;

    private static PreferencesManager appInstance = null;

    protected PreferencesManagerFactory() {
    }

    /**
     * Get the singleton instance of the application preferences.
     *
     * @return Singleton instance of the application preferences.
     */
    public static PreferencesManager<SharedPref> getAppInstance() {
        // Created on the first call; every later call returns the same instance, so its state
        // lasts for the whole process.
        if (appInstance == null) {
            appInstance = new SharedPreferencesManager();
        }
        return appInstance;
    }
}
