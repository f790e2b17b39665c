/*
 * Robolectric tests of the first-start consent flow in MainActivity: the permission explanation,
 * the runtime permission request, the terms dialog with its two checkboxes, and the hand-off to
 * InfoActivity. Each test begins with no stored consent and presses OK on the explanation. It then
 * answers the recorded permission request by calling onRequestPermissionsResult itself. The grant
 * results and the rationale flag choose the path: granted leads to the terms, denied with a
 * rationale back to the explanation, and denied without one to the app settings.
 */
package com.alvonia.insight.p3rform.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** First-start consent, from the permission explanation to InfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityConsentTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Starts the app on a first start and presses OK on the permission explanation. */
    private MainActivity startAndAcceptExplanation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickPositive();
        return activity;
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicks can post work to the main looper; idling runs it, so the next dialog or
        // permission request exists before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantingAndAcceptingTermsStoresConsentAndOpensInfoActivity() {
        MainActivity activity = startAndAcceptExplanation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grants in the shadow application as well as in the results, so later permission checks
        // by the activity also see them held.
        shadowOf(mApp).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);

        Dialog terms = ShadowDialog.getLatestDialog();
        // The privacy words open the privacy text.
        TextView privacy = (TextView) terms.findViewById(R.id.textViewContent);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        assertEquals(activity.getString(R.string.privacy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Button ok = (Button) terms.findViewById(R.id.buttonOk);
        // OK stays disabled until both boxes are checked; the privacy box alone is not enough.
        assertFalse(ok.isEnabled());
        terms.findViewById(R.id.checkBoxPrivacy).performClick();
        assertFalse(ok.isEnabled());
        terms.findViewById(R.id.checkBoxTerms).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();

        assertTrue(new AppSettings(mApp).getAckPrivacy());
        SharedPreferences core = mApp.getSharedPreferences("insight_core", Context.MODE_PRIVATE);
        // Accepting the terms must switch on each of these services in the "insight_core"
        // preferences; a missing key reads as false and fails with the key as message.
        for (String key : new String[] {"AppUsageServiceEnabled", "ConnectivityTestEnabled", "CoverageMapperServiceEnabled",
                "VoiceServiceEnabled", "TrafficAnalyzerEnabled", "WifiScanServiceEnabled"}) {
            assertTrue(key, core.getBoolean(key, false));
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());

        // Advancing the main looper by three seconds lets the delayed step run that closes the
        // loading dialog and starts InfoActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(loading.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InfoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(69, started.requestCode);
    }

    @Test
    public void deniedPermissionsBringTheExplanationBack() {
        MainActivity activity = startAndAcceptExplanation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        for (String permission : request.requestedPermissions) {
            shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // -1 is PERMISSION_DENIED; three entries match three requested permissions. With the
        // rationale flag set, the explanation comes back.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1, -1});

        // OK on the explanation asks again.
        clickPositive();
        // A new request object shows that OK asked again instead of leaving the old request as the
        // last one.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionsDeniedForGoodOfferTheAppSettings() {
        MainActivity activity = startAndAcceptExplanation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No rationale flag is set here, so the shadow reports none should be shown and the
        // explanation's positive button must read as the settings label.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1, -1});

        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.runtime_permission_settings),
                explanation.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        clickPositive();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The intent opens this app's own detail page through a "package:" URI, and the activity
        // finishes after starting it.
        assertEquals("package:" + mApp.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
    }
}
