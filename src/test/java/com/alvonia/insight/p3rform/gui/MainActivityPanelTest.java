/*
 * Robolectric test of the hidden panel registration dialog. Ten taps on the general info text open
 * it. Invalid codes are refused with a toast and leave it open. A valid code is stored in the app
 * settings, sent to a local panel API server and recorded as feedback in the stats database.
 * tearDown clears the "p3rform.webapi.base" system property and stops the server, so neither
 * carries over into later tests.
 */
package com.alvonia.insight.p3rform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.R;
import com.alvonia.insight.p3rform.panel.PanelRegistrationManagerTest;
import com.sun.net.httpserver.HttpServer;
import com.umlaut.crowd.InsightCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import panelapi.PanelApiServer;

/** The hidden panel registration dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPanelTest {

    /**
     * Assigned inside the test; tearDown stops it with no delay.
     */
    private HttpServer mServer;

    @After
    public void tearDown() {
        System.clearProperty("p3rform.webapi.base");
        mServer.stop(0);
    }

    @Test
    public void tenQuickTapsOpenPanelDialogWhichRejectsWrongCodesAndRegistersValidOne() throws Exception {
        mServer = PanelRegistrationManagerTest.startPanelApi();
        Application app = RuntimeEnvironment.getApplication();
        // Stored consent and the three granted permissions let the main screen start without the
        // consent dialogs.
        new AppSettings(app).setAckPrivacy(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View infoText = activity.findViewById(R.id.textViewInfoGeneral);
        Dialog before = ShadowDialog.getLatestDialog();
        // Nine taps must leave the latest dialog unchanged; only the tenth opens the panel dialog.
        for (int i = 0; i < 9; i++) {
            infoText.performClick();
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        infoText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotSame(before, dialog);
        EditText editText = (EditText) dialog.findViewById(R.id.editTextPanelId);
        View buttonOk = dialog.findViewById(R.id.buttonOk);

        String code = PanelRegistrationManagerTest.validCode("panel123");
        // Two invalid variants of a valid code: one with its first two characters replaced by
        // "zz", one missing its first character.
        String[] wrongCodes = {"zz" + code.substring(2), code.substring(1)};
        int toasts = ShadowToast.shownToastCount();
        for (String wrongCode : wrongCodes) {
            editText.setText(wrongCode);
            buttonOk.performClick();
            // Each wrong code must show exactly one new toast, with the invalid text.
            assertEquals(++toasts, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.panel_registration_invalid), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(dialog.isShowing());

        // Typed in capitals, the code is lower-cased.
        editText.setText(code.toUpperCase());
        buttonOk.performClick();
        // Registration completes through posted main-looper work, so the looper must idle before
        // the dialog closes and the success toast shows.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.panel_registration_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(code, new AppSettings(app).getPanelRegistrationCode());
        // The server records a registration as the device GUID and the code, separated by one
        // space.
        assertTrue(PanelApiServer.REGISTRATIONS.contains(InsightCore.getGUID() + " " + code));
        // The code is stored as a one-element JSON array in the answers column of the feedback
        // row.
        assertEquals("[\"" + code + "\"]", DatabaseUtils.stringForQuery(InsightCore.getStatsDatabase().getReadableDatabase(),
                "SELECT answers FROM feedback WHERE key = ?", new String[]{"UGET_PANEL_REGISTRATION_CODE"}));
    }
}
