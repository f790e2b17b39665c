package com.alvonia.insight.p3rform.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

/**
 * Checks and requests the usage access (usage stats) of the app.
 */
public class UsageStatsUtils {

    /**
     * Check if the app holds usage access.
     * @param context <i>Context</i> the context to use
     * @return true if usage stats may be read by this app
     */
    public static boolean usageStatsEnabled(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a mode instead of throwing.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Open the system's usage access settings, where the user can grant the access.
     * @param activity <i>Activity</i> the activity which calls this method
     */
    public static void startUsageAccessSettingsActivity(Activity activity) {
        // No result comes back from this screen, so call usageStatsEnabled again afterwards to see
        // whether access was granted.
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
