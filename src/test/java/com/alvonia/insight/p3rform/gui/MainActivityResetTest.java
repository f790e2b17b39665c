/*
 * Robolectric test of resetting the statistics from the general info dialog. It seeds one row for
 * today in each listed table and checks that the first tile's bars show data. It then confirms the
 * reset and expects every table to be empty and the bars to sum to zero. The bar sum is read by
 * reflection from the bar view's private mBars field.
 */
package com.alvonia.insight.p3rform.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.alvonia.insight.p3rform.AppSettings;
import com.alvonia.insight.p3rform.R;
import com.umlaut.crowd.InsightCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/** Resetting the statistics from the general info dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityResetTest {

    /**
     * Each table gets one seeded row and must be empty after the reset.
     */
    private static final String[] TABLES = {"rat_share", "vc_drop", "ttr_data_speed", "ct_success", "mpa_signal_strength"};

    @Test
    public void confirmedResetWipesStatisticsAndReloadsTiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = InsightCore.getStatsDatabase().getWritableDatabase();
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, so one is added; March is stored as 3.
        Object[] date = {today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)};
        for (String table : TABLES) {
            // Hour 12 and quarter 1 are fixed values for the remaining time columns.
            db.execSQL("INSERT INTO " + table + " (year, month, day, hour, quarter) VALUES (?, ?, ?, 12, 1)", date);
        }
        // Gives the technology share 30 4G and 10 wifi samples, so its tile has non-zero bars.
        db.execSQL("UPDATE rat_share SET samples4g = ?, samplesWifi = ?", new Object[]{30, 10});
        new AppSettings(app).setAckPrivacy(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tile is the technology share.
        View bars = ((ViewGroup) activity.findViewById(R.id.tile_bars)).getChildAt(0);
        assertTrue(barTotal(bars) > 0);

        activity.findViewById(R.id.imageViewInfoGeneral).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonReset).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonOk).performClick();

        assertFalse(confirm.isShowing());
        for (String table : TABLES) {
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
        }
        // The same view instance as before the reset is checked, so the tile must update its bars
        // in place.
        assertEquals(0, barTotal(bars), 0);
    }

    /** The sum of the values of the bars a tile's bar view shows. */
    private static float barTotal(View barView) throws Exception {
        // getDeclaredField only finds fields declared in the view's own class, not inherited ones.
        Field field = barView.getClass().getDeclaredField("mBars");
        field.setAccessible(true);
        float total = 0;
        // mBars holds one float array per day; every value of every day is added up.
        for (float[] day : (float[][]) field.get(barView)) {
            for (float value : day) {
                total += value;
            }
        }
        return total;
    }
}
