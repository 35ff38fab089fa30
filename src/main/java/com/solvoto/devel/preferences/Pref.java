package com.solvoto.devel.preferences;

/**
 * Interface needed for PreferenceManager
 */
public interface Pref {

    String getKey();

    /**
     * Default kept as text; getType says how to read it, e.g. "0" with Integer.
     */
    String getDefValue();

    Class getType();
}
