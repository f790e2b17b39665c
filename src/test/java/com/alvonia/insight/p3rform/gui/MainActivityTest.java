/*
 * Robolectric tests of the main screen after consent: the general info dialog's list and its
 * hidden debug upload, the usage access flow, an upload on a power-save start, and removal of the
 * info notification. Several checks search log lines by tag and message prefix through ShadowLog,
 * so they depend on how those messages are worded. startWithConsent stores consent and grants the
 * three permissions before setup, so no consent dialog shows.
 */
package com.alvonia.insight.p3rform.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.R;
import com.alvonia.insight.p3rform.utils.NotificationUtils;
import com.umlaut.crowd.InsightCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The general info dialog, the SDK calls of the main screen and its notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Starts the main screen as on any start after the consent. */
    private ActivityController<MainActivity> startWithConsent() {
        new AppSettings(mApp).setAckPrivacy(true);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Returns the controller rather than the activity, so a test can drive later lifecycle
        // steps such as pause and resume.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Dialog openInfoDialog(MainActivity activity) {
        activity.findViewById(R.id.imageViewInfoGeneral).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * True when any log entry under the tag starts with the given text; false when the tag has no
     * entries.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void infoDialogShowsImprintTermsPrivacyWithGuidAndLicencesWithVersion() throws Exception {
        MainActivity activity = startWithConsent().get();
        Dialog dialog = openInfoDialog(activity);

        ExpandableListAdapter adapter = ((ExpandableListView) dialog.findViewById(R.id.exListView)).getExpandableListAdapter();
        // Four groups are expected: group 2 holds the privacy text with the device GUID, and group
        // 3 the licences with the app version.
        assertEquals(4, adapter.getGroupCount());
        assertTrue(((String) adapter.getChild(2, 0)).contains(InsightCore.getGUID()));
        PackageInfo info = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
        // Fills the {BUILD} and {VERSION} placeholders of copy_app from the package's versionCode
        // and versionName, then expects the licence text to contain the result.
        String version = activity.getString(R.string.copy_app)
                .replace("{BUILD}", String.valueOf(info.versionCode)).replace("{VERSION}", info.versionName);
        assertTrue(((String) adapter.getChild(3, 0)).contains(version));

        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void appUsageButtonLeadsToUsageAccessSettingsAndRestartsDetectorOnReturn() {
        // Missing usage access is what makes the app-usage button visible in the dialog.
        shadowOf(mApp.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), mApp.getPackageName(), AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> controller = startWithConsent();
        MainActivity activity = controller.get();
        View appUsage = openInfoDialog(activity).findViewById(R.id.buttonAppUsage);
        assertEquals(View.VISIBLE, appUsage.getVisibility());
        appUsage.performClick();

        Dialog explanation = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.info_message_usage_stats),
                ((TextView) explanation.findViewById(R.id.textViewContent)).getText().toString());
        explanation.findViewById(R.id.buttonOk).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Nothing is re-initialized before the user comes back; pause then resume stands for the
        // return from the settings screen.
        assertFalse(logged("InsightCore", "foreground app detector re-initialized"));
        controller.pause().resume();
        assertTrue(logged("InsightCore", "foreground app detector re-initialized"));
    }

    @Test
    public void twelveQuickTapsOnInfoTitleStartDebugUpload() {
        MainActivity activity = startWithConsent().get();
        View title = openInfoDialog(activity).findViewById(R.id.textViewTitle);
        // Eleven taps must not show the debug toast; the twelfth shows it and logs the upload
        // call.
        for (int i = 0; i < 11; i++) {
            title.performClick();
        }
        assertNotEquals("DEBUG_UPLOAD", ShadowToast.getTextOfLatestToast());
        title.performClick();
        assertEquals("DEBUG_UPLOAD", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("InsightCore", "DEBUG_uploadFiles"));
    }

    @Test
    public void startInPowerSaveModeUploads() {
        // With power save on, starting the main screen alone must log an upload call.
        shadowOf(mApp.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        startWithConsent();
        assertTrue(logged("UploadManager", "uploadFiles(false)"));
    }

    @Test
    public void notificationOpensGivenActivityAndMainScreenRemovesOnlyId333() {
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        // An info notification with extras, plus a second one with id 7 and no extras, to check
        // that only the info one is removed.
        NotificationUtils.addNotification(mApp, InfoActivity.class, extras, NotificationUtils.NOTIFICATION_ID_INFO,
                R.string.info_title, R.string.info_message);
        NotificationUtils.addNotification(mApp, InfoActivity.class, null, 7, "Other", "Other text");

        ShadowNotificationManager manager = shadowOf(mApp.getSystemService(NotificationManager.class));
        // The pending intent's saved intent shows which activity and extras notification 333
        // opens.
        Intent intent = shadowOf(manager.getNotification(333).contentIntent).getSavedIntent();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("value", intent.getStringExtra("key"));

        // Starting the main screen must cancel notification 333 and leave notification 7 in place.
        startWithConsent();
        assertNull(manager.getNotification(333));
        assertNotNull(manager.getNotification(7));
    }
}
