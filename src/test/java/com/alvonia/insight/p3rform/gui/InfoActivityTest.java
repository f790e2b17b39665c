/*
 * Robolectric tests of InfoActivity's OK button, driven by the usage-stats app-op mode. With
 * access missing, the screen shows its app-usage text and OK sends the user on to the usage access
 * settings. With access held, the text is gone and OK only finishes. Each test sets the mode
 * before the activity is built, so the screen sees it from setup on.
 */
package com.alvonia.insight.p3rform.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info screen after the consent. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Sets the mode for this app's own uid and package, the pair an app-op check for the current
     * app is made with.
     */
    private void setUsageAccess(int mode) {
        shadowOf(mApp.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), mApp.getPackageName(), mode);
    }

    @Test
    public void okOpensUsageAccessSettingsWhileAccessIsMissing() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        assertEquals(View.VISIBLE, info.findViewById(R.id.textViewContentAppUsage).getVisibility());
        assertTrue(new AppSettings(mApp).getWelcomeScreen());
        info.findViewById(R.id.buttonOk).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(info).getNextStartedActivity().getAction());
        assertTrue(info.isFinishing());
        // The screen finishes with RESULT_CANCELED even though it sent the user on to the
        // settings.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info).getResultCode());

        // Back on the main screen the result lets the bars animate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hands InfoActivity's result to the main screen under request code 69, the code
        // MainActivity starts InfoActivity with in the consent test.
        main.onActivityResult(69, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue(main.findViewById(R.id.performance_fragment).isShown());
    }

    @Test
    public void okOnlyClosesWhenUsageAccessIsHeld() {
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

        assertEquals(View.GONE, info.findViewById(R.id.textViewContentAppUsage).getVisibility());
        info.findViewById(R.id.buttonOk).performClick();
        // Nothing is started, so with access held OK has nothing left to do but finish.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(info.isFinishing());
    }
}
