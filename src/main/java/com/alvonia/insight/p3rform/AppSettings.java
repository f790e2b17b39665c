package com.alvonia.insight.p3rform;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in its shared preferences across starts.
 */
public class AppSettings {

    /**
     * Preferences file name. Values stored under another name are not read here, so renaming it
     * starts every setting from its default.
     */
    private static final String PREFERENCES_NAME = "p3rform_settings";

    /**
     * Keys in the preferences file. Renaming one makes its stored value unreadable, and the getter
     * falls back to its default.
     */
    private static final String KEY_PANEL_REGISTRATION_CODE = "panel_registration_code";
    private static final String KEY_PANEL_REGISTRATION_MANAGER_CACHED_GUID = "panel_registration_manager_cached_guid";
    private static final String KEY_ACK_PRIVACY = "ack_privacy";
    private static final String KEY_WELCOME_SCREEN = "welcome_screen";

    private SharedPreferences mPreferences;

    public AppSettings(Context context) {
        // The application context, so the same preferences are used whichever context is passed
        // in.
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The stored panel registration code, "" until one is stored. */
    public String getPanelRegistrationCode() {
        return mPreferences.getString(KEY_PANEL_REGISTRATION_CODE, "");
    }

    public void setPanelRegistrationCode(String code) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // get right after sees the new value.
        mPreferences.edit().putString(KEY_PANEL_REGISTRATION_CODE, code).apply();
    }

    /** The GUID still waiting for its panel registration, "" when there is none. */
    public String getPanelRegistrationManagerCachedGuid() {
        return mPreferences.getString(KEY_PANEL_REGISTRATION_MANAGER_CACHED_GUID, "");
    }

    public void setPanelRegistrationManagerCachedGuid(String guid) {
        mPreferences.edit().putString(KEY_PANEL_REGISTRATION_MANAGER_CACHED_GUID, guid).apply();
    }

    /** True once the user has accepted the privacy policy and the terms. */
    public boolean getAckPrivacy() {
        return mPreferences.getBoolean(KEY_ACK_PRIVACY, false);
    }

    public void setAckPrivacy(boolean ackPrivacy) {
        mPreferences.edit().putBoolean(KEY_ACK_PRIVACY, ackPrivacy).apply();
    }

    /** True once the info screen has been shown. */
    public boolean getWelcomeScreen() {
        return mPreferences.getBoolean(KEY_WELCOME_SCREEN, false);
    }

    public void setWelcomeScreen(boolean welcomeScreen) {
        mPreferences.edit().putBoolean(KEY_WELCOME_SCREEN, welcomeScreen).apply();
    }
}
