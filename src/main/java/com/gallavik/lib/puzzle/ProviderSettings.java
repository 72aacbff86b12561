/*
 * Wraps the app's default SharedPreferences with typed getters and setters, one preference key per
 * setting, and each getter supplies its own default when the key has never been written. Each
 * setter writes through apply(), which updates the shared in-memory preferences at once and saves
 * to disk in the background. A later instance from from() on the same context therefore reads the
 * new values. The wrapper holds nothing but the preferences handle.
 */
package com.gallavik.lib.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings kept in the app's default preferences, so a new instance reads what an earlier
 * one stored.
 */
public class ProviderSettings {
    private final SharedPreferences preferences;

    private ProviderSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Each call makes a new wrapper; settings are shared through the preferences, not through the
     * wrapper.
     */
    public static ProviderSettings from(Context context) {
        return new ProviderSettings(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Pieces per row; 2 with auto complexity on.
     */
    public int getComplexity() {
        return preferences.getInt("complexity", 2);
    }

    public void setComplexity(int complexity) {
        preferences.edit().putInt("complexity", complexity).apply();
    }

    public int getSound() {
        return preferences.getInt("sound", 1);
    }

    public void setSound(int sound) {
        preferences.edit().putInt("sound", sound).apply();
    }

    /**
     * 0 drag, 1 touch.
     */
    public int getMove() {
        return preferences.getInt("move", 1);
    }

    public void setMove(int move) {
        preferences.edit().putInt("move", move).apply();
    }

    /**
     * 0 auto, 1 portrait, 2 landscape.
     */
    public int getRotation() {
        return preferences.getInt("rotation", 0);
    }

    public void setRotation(int rotation) {
        preferences.edit().putInt("rotation", rotation).apply();
    }

    public boolean getAutoComplexity() {
        // Defaults to true, so on a first run the complexity row starts on Auto.
        return preferences.getBoolean("auto_complexity", true);
    }

    public void setAutoComplexity(boolean autoComplexity) {
        preferences.edit().putBoolean("auto_complexity", autoComplexity).apply();
    }

    public int getDownload() {
        return preferences.getInt("download", 0);
    }

    public void setDownload(int download) {
        preferences.edit().putInt("download", download).apply();
    }

    /**
     * Stored under "current_activity"; SettingsViewTest reads this key straight from the default
     * preferences.
     */
    public void setCurrentActivity(int currentActivity) {
        preferences.edit().putInt("current_activity", currentActivity).apply();
    }
}
