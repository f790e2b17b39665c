// Stand-in for the insight Core SDK (com.umlaut.crowd): keeps the GUID, the module switches and the
// statistics database; the measuring services and the foreground app detector only log what they are asked.
package com.umlaut.crowd;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umlaut.crowd.database.StatsDatabase;
import com.umlaut.crowd.manager.UploadManager;

import java.util.UUID;

public class InsightCore {

    private static final String TAG = "InsightCore";

    /** The SDK's own preferences: "guid" and one boolean per module switch. */
    private static final String PREFS_NAME = "insight_core";

    private static Context sContext;

    private static StatsDatabase sStatsDatabase;

    private static UploadManager sUploadManager;

    /** Keeps the application context, makes the GUID on the first start and opens the statistics. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        SharedPreferences prefs = getPrefs();
        if (!prefs.contains("guid")) {
            prefs.edit().putString("guid", UUID.randomUUID().toString()).apply();
        }
        sStatsDatabase = new StatsDatabase(sContext);
        sUploadManager = new UploadManager();
        Log.i(TAG, "init, GUID " + getGUID());
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static String getGUID() {
        return getPrefs().getString("guid", "");
    }

    public static StatsDatabase getStatsDatabase() {
        return sStatsDatabase;
    }

    public static UploadManager getUploadManager() {
        return sUploadManager;
    }

    public static void DEBUG_uploadFiles() {
        Log.i(TAG, "DEBUG_uploadFiles");
        sUploadManager.uploadFiles(true);
    }

    public static void reInitializeForegroundAppDetector() {
        Log.i(TAG, "foreground app detector re-initialized");
    }

    public static void setAppUsageServiceEnabled(boolean enabled) {
        setModule("AppUsageServiceEnabled", enabled);
    }

    public static void setConnectivityTestEnabled(boolean enabled) {
        setModule("ConnectivityTestEnabled", enabled);
    }

    public static void setCoverageMapperServiceEnabled(boolean enabled) {
        setModule("CoverageMapperServiceEnabled", enabled);
    }

    public static void setVoiceServiceEnabled(boolean enabled) {
        setModule("VoiceServiceEnabled", enabled);
    }

    public static void setTrafficAnalyzerEnabled(boolean enabled) {
        setModule("TrafficAnalyzerEnabled", enabled);
    }

    public static void setWifiScanServiceEnabled(boolean enabled) {
        setModule("WifiScanServiceEnabled", enabled);
    }

    /** Stores a module switch; the module itself is not part of the stand-in. */
    private static void setModule(String key, boolean enabled) {
        getPrefs().edit().putBoolean(key, enabled).apply();
        Log.i(TAG, key + " = " + enabled);
    }

    private static SharedPreferences getPrefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
