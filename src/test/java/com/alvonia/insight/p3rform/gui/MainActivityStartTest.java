/*
 * Robolectric test of a first start with no consent. The manifest's application class is in use,
 * and the main screen shows its toolbar, tile fragment and general info. The permission
 * explanation dialog sits on top of it.
 */
package com.alvonia.insight.p3rform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvonia.insight.p3rform.P3rformApplication;
import com.alvonia.insight.p3rform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app starts to its main screen through the manifest's Application. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstStartShowsMainScreenUnderPermissionExplanation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Robolectric builds the Application class named in the manifest, so this checks the app's
        // own class is in use.
        assertTrue(RuntimeEnvironment.getApplication() instanceof P3rformApplication);
        assertNotNull(activity.findViewById(R.id.tool_bar));
        Fragment tiles = activity.getSupportFragmentManager().findFragmentById(R.id.performance_fragment);
        assertTrue(tiles.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutGeneralInfo).getVisibility());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // Compares plain text, because the dialog shows the string as HTML; Html.fromHtml strips
        // the markup the same way.
        assertEquals(Html.fromHtml(activity.getString(R.string.runtime_permission_explanation)).toString(),
                message.getText().toString());
    }
}
