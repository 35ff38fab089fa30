/*
 * Typed get and put access to preference values keyed by a Pref; put returns the manager so calls
 * can be chained.
 */
package com.solvoto.devel.preferences;

import android.content.Context;

/**
 * Interface for managing preferences.
 */
public interface PreferencesManager<T extends Pref> {

    void initializeData(Context context);

    PreferencesManager put(T key, Object value, Context context);

    int getInt(T key, Context context);

    String getString(T key, Context context);

    boolean getBoolean(T key, Context context);
}
